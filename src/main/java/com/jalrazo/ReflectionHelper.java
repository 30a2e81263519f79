/*
 * Lets Lua code in a Cocos2d-x app reach Java by naming a class and method as strings, which are
 * found through reflection and invoked with arguments decoded from JSON. The asynchronous entry
 * points do the reflection on the Android UI thread, then post a JSON reply string to a Lua
 * callback on the GL thread; callLua sends a named call the other way, to a Lua global dispatcher.
 * The synchronous entry points run on the caller's thread, return the invoked method's result and
 * let exceptions escape. Results can be saved on one static object stack, so later calls can use
 * them as the receiver or as arguments by index. The stack lasts across calls until popped or
 * cleared, so callers must track what each index holds.
 */
package com.jalrazo;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionHelper {

    private static String Tag = "ReflectionHelper";
    /**
     * Shared by every synchronous call and never emptied automatically: index 0 is the oldest
     * saved object, and entries may be null when a saved call returned nothing.
     */
    private static Stack<Object> ObjStack = new Stack<Object>();

    /*调用lua全局函数,自用*/
    public static void callLua(final String methodName, Object... args){
        // Packs the name and arguments into a JSON object, e.g. callLua("f", 1, "a") gives
        // methodname "f" and args [1,"a"], and passes its text to the Lua global
        // java_call_lua_global on the GL thread. Failures are only printed, so the caller gets no
        // error signal.
        try {
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();
            for(int i=0; i<args.length; i++){
                ja.put(args[i]);
            }
            jo.put("methodname", methodName);
            jo.put("args", ja);
            // Serialised before posting so the Runnable only captures a finished string, not the
            // JSON objects.
            final String jsonStr = jo.toString();
            Log.d(Tag, "callLua:"+jsonStr);
            Cocos2dxActivity curAct = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            curAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("java_call_lua_global",jsonStr);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the Lua callback luaFunc whether classname has a public method named methodname,
     * whatever its parameters. The reply carries classname and methodname plus either ret and
     * retValue true or an errMsg naming the exception type; a missing method gives an errMsg and
     * no ret key at all, never ret false.
     */
    public static void onExistMethod(final String classname, final String methodname, final int luaFunc){
        Activity curAct = (Activity)Cocos2dxActivity.getContext();
        curAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("classname", classname);
                    jsonObj.put("methodname", methodname);
                    Class<?> cc = Class.forName(classname);
                    // any public method of that name, whatever its parameters
                    Method found = null;
                    // getMethods covers public methods, inherited ones included, but not
                    // non-public ones. The loop does not stop at a match, so the last match is
                    // kept; only whether one exists is used.
                    for (Method m : cc.getMethods()) {
                        if (m.getName().equals(methodname)) {
                            found = m;
                        }
                    }
                    if (found == null) {
                        // Thrown so that a missing method is reported through the same errMsg path
                        // as the other failures.
                        throw new NoSuchMethodException(methodname);
                    }
                    jsonObj.put("ret", true);

                    jsonObj.putOpt("retValue", true);
                } catch (ClassNotFoundException e) {
                    try {
                        jsonObj.put("errMsg", "ClassNotFoundException");
                    } catch (JSONException e1) {
                    }
                } catch (NoSuchMethodException e) {
                    try {
                        jsonObj.put("errMsg", "NoSuchMethodException");
                    } catch (JSONException e1) {
                    }
                }catch (IllegalArgumentException e) {
                    try {
                        jsonObj.put("errMsg", "IllegalArgumentException");
                    } catch (JSONException e1) {
                    }
                }catch (Throwable e) {
                    // Catches everything else, for example a null classname making Class.forName
                    // throw, which is reported only as "Throwable".
                    try {
                        jsonObj.put("errMsg", "Throwable");
                    } catch (JSONException e1) {
                    }
                }

                // Reached after success or any caught error, so luaFunc gets a reply either way.
                final String jsonStr = jsonObj.toString();
                Log.d(Tag,jsonStr);
                Cocos2dxActivity curAct = (Cocos2dxActivity)Cocos2dxActivity.getContext();
                curAct.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,jsonStr);

                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                });


            }
        });

    }

    /**
     * Calls a static method by name and reports the outcome to luaFunc as JSON. jsonParam must be
     * a JSON array; its elements are passed as the JSON library yields them (numbers, strings,
     * booleans, nested JSON objects), so the target's parameter types must accept those or invoke
     * throws IllegalArgumentException. The reply goes out on the GL thread after the work on the
     * UI thread.
     */
    public static void onAnyStaticMethod(final String classname, final String methodName, final int luaFunc,final String jsonParam){
        Activity curAct = (Activity)Cocos2dxActivity.getContext();
        curAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    Log.d(Tag,"onAnyStaticMethod classname:"+classname +" methodName:"+methodName + " jsonParam:"+jsonParam);
                    // A malformed array throws JSONException here, which is reported by the last
                    // handler as "Throwable" plus its message.
                    JSONArray ja = new JSONArray(jsonParam);
                    jsonObj.put("classname", classname);
                    jsonObj.put("methodName", methodName);
                    Class<?> cc = Class.forName(classname);
                    int jsonParcount = ja.length();
                    Method method = null;
                    // getDeclaredMethods lists only methods declared in the class itself, of any
                    // access, not inherited ones. Matching is by name and parameter count alone,
                    // and the first match wins; the array has no set order, so among overloads
                    // with equal counts the choice is not predictable.
                    Method[] mlist = cc.getDeclaredMethods();
                    for(int i=0; i<mlist.length; i++){
                        Method temp = mlist[i];
                        if(temp.getName().equals(methodName) && temp.getParameterTypes().length == jsonParcount){
                            method = temp;
                            break;
                        }
                    }


                    Object ret = null;
                    if(method != null){
                        // Method.invoke takes its arguments as varargs, so each case spreads the
                        // first n array elements as separate arguments; counts above 10 are not
                        // invoked.
                        switch (jsonParcount){
                            case 0:
                                // The receiver is null, so a matched instance method makes invoke
                                // throw NullPointerException, reported by the last handler.
                                ret = method.invoke(null);
                                break;
                            case 1:
                                ret = method.invoke(null,ja.get(0));
                                break;
                            case 2:
                                ret = method.invoke(null,ja.get(0),ja.get(1));
                                break;
                            case 3:
                                ret = method.invoke(null,ja.get(0),ja.get(1),ja.get(2));
                                break;
                            case 4:
                                ret = method.invoke(null,ja.get(0),ja.get(1),ja.get(2),ja.get(3));
                                break;
                            case 5:
                                ret = method.invoke(null,ja.get(0),ja.get(1),ja.get(2),ja.get(3),ja.get(4));
                                break;
                            case 6:
                                ret = method.invoke(null,ja.get(0),ja.get(1),ja.get(2),ja.get(3),ja.get(4),ja.get(5));
                                break;
                            case 7:
                                ret = method.invoke(null,ja.get(0),ja.get(1),ja.get(2),ja.get(3),ja.get(4),ja.get(5),ja.get(6));
                                break;
                            case 8:
                                ret = method.invoke(null,ja.get(0),ja.get(1),ja.get(2),ja.get(3),ja.get(4),ja.get(5),ja.get(6),ja.get(7));
                                break;
                            case 9:
                                ret = method.invoke(null,ja.get(0),ja.get(1),ja.get(2),ja.get(3),ja.get(4),ja.get(5),ja.get(6),ja.get(7),ja.get(8));
                                break;
                            case 10:
                                ret = method.invoke(null,ja.get(0),ja.get(1),ja.get(2),ja.get(3),ja.get(4),ja.get(5),ja.get(6),ja.get(7),ja.get(8),ja.get(9));
                                break;
                            default:
                                // Reached when a method with more than 10 parameters matched; it
                                // is left uncalled.
                                jsonObj.put("errMsg2", "param is too length.");
                                break;
                        }
                        // Example: a found method with 11 parameters gives ret false plus errMsg2,
                        // while any count up to 10 gives ret true, void returns included.
                        jsonObj.put("ret", jsonParcount <= 10);
                        // A void method returns null, so retValue is left out; a primitive result
                        // arrives boxed.
                        if(ret != null) {
                            jsonObj.putOpt("retValue", ret);
                        }
                    }else {
                        // Class loaded, but no declared method had this name and parameter count.
                        jsonObj.put("errMsg", "NoSuchMethodException");
                    }
                } catch (ClassNotFoundException e) {
                    try {
                        jsonObj.put("errMsg", "ClassNotFoundException");
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                }catch (IllegalAccessException e) {
                    try {
                        jsonObj.put("errMsg", "IllegalAccessException");
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                }catch (IllegalArgumentException e) {
                    try {
                        jsonObj.put("errMsg", "IllegalArgumentException");
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                }catch (InvocationTargetException e) {
                    try {
                        // The invoked method itself threw; printStackTrace also prints its cause.
                        jsonObj.put("errMsg", "InvocationTargetException");
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                }catch (Throwable e) {
                    try {
                        // The only errMsg here that includes the exception's own text.
                        jsonObj.put("errMsg", "Throwable "+e.toString());
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                }
                final String jsonStr = jsonObj.toString();
                Log.d(Tag,jsonStr);
                Cocos2dxActivity curAct = (Cocos2dxActivity)Cocos2dxActivity.getContext();
                curAct.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike onExistMethod, this call is not wrapped in a try.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,jsonStr);


                    }
                });
            }
        });
    }

    public static int getStackSize(){
        // Valid saved indices run from 0 to this size minus 1.
        return ObjStack.size();
    }
    public static void popStack(){
        // Removes the newest entry; on an empty stack Stack.pop throws EmptyStackException.
        ObjStack.pop();
    }
    public static void clearStack(){
        // Any index held by a caller no longer refers to anything after this.
        ObjStack.clear();
    }

    /**
     * Runs a chain of calls from a JSON array, synchronously, and lets exceptions escape. Element
     * 0 is never read; each later element needs methodName and isSaveStack, and reflective calls
     * also need classname, jsonParam and stackIdx. Example: element 1 calls static A.create with
     * isSaveStack true on an empty stack, saving its result at index 0; element 2 with stackIdx -1
     * resolves to index 1 + -1 = 0 and calls its method on that object. The last element's
     * non-null result is returned, otherwise null.
     */
    public static Object onAnyStaticMethodExString(String jsonStrContext) throws Throwable {
        JSONArray jsonContext = new JSONArray(jsonStrContext);
        int contextLength = jsonContext.length();
        for(int i = 1; i < contextLength; i++){
            JSONObject jsonObj = jsonContext.getJSONObject(i);
            String methodName = jsonObj.getString("methodName");
            Object ret = null;
            // getStackSize, popStack and clearStack are handled here by name and never read
            // classname or stackIdx.
            if(methodName.equals("getStackSize")){
                // Boxed to Integer, so it can be returned or saved on the stack like any other
                // result.
                ret = getStackSize();
            }else if(methodName.equals("popStack")){
                popStack();
            }else if(methodName.equals("clearStack")){
                clearStack();
            }else{
                String classname = jsonObj.getString("classname");

                Class<?> cc = Class.forName(classname);
                JSONArray jsonParam =  jsonObj.getJSONArray("jsonParam");
                int jsonParcount =jsonParam.length();
                Method method = null;
                // Same lookup as onAnyStaticMethod: declared methods only, first match on name and
                // count.
                Method[] mlist = cc.getDeclaredMethods();
                for(int j=0; j<mlist.length; j++){
                    Method temp = mlist[j];
                    if(temp.getName().equals(methodName) && temp.getParameterTypes().length == jsonParcount){
                        method = temp;
                        break;
                    }
                }
                Stack<Object> objList = new Stack<Object>();
                // "stack_idx_N" strings are replaced by the object saved at stack index N
                for(int paramIdx=0; paramIdx<jsonParcount; paramIdx++){
                    // Only string elements are checked for the marker; numbers, booleans and
                    // nested JSON are passed unchanged.
                    if(jsonParam.get(paramIdx) instanceof String)
                    {
                        String param = jsonParam.getString(paramIdx);
                        String stackhead = "stack_idx_";
                        // The marker may appear anywhere in the string: "x_stack_idx_2" also
                        // resolves to index 2. Text after it must parse as an int or
                        // NumberFormatException escapes, and an index out of range makes
                        // Vector.get throw ArrayIndexOutOfBoundsException.
                        int headPos = param.indexOf(stackhead);
                        if(headPos >= 0){
                            String strIdx = param.substring(headPos+stackhead.length(), param.length());
                            int savedIdx = Integer.parseInt(strIdx);
                            objList.push(ObjStack.get(savedIdx));
                        }else {
                            objList.push(jsonParam.get(paramIdx));
                        }
                    }else {
                        objList.push(jsonParam.get(paramIdx));
                    }

                }//end for

                //使用指定栈数据 操作
                Object contextObj;
                // Read before the empty check, so stackIdx must be present even when it will be
                // ignored.
                int stackIdx = jsonObj.getInt("stackIdx");
                // An empty stack leaves no receiver, and any stackIdx is ignored.
                if(ObjStack.isEmpty()){
                    contextObj = null; // nothing saved yet: only a static method can be called
                }else if(stackIdx >= 0){
                    contextObj = ObjStack.get(stackIdx);
                }else{
                    // A negative index counts back from the newest entry: with 3 saved objects, -1
                    // gives index 2 and -3 gives index 0. When the stack is not empty a receiver
                    // is always chosen, which invoke simply ignores for a static method.
                    contextObj = ObjStack.get(ObjStack.size() + stackIdx);
                }
                // With no matching method nothing is called and ret stays null, without an error.
                if(method != null){
                    switch (jsonParcount){
                        case 0:
                            ret = method.invoke(contextObj);
                            break;
                        case 1:
                            ret = method.invoke(contextObj,objList.get(0));
                            break;
                        case 2:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1));
                            break;
                        case 3:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2));
                            break;
                        case 4:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3));
                            break;
                        case 5:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4));
                            break;
                        case 6:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5));
                            break;
                        case 7:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5),objList.get(6));
                            break;
                        case 8:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5),objList.get(6),objList.get(7));
                            break;
                        case 9:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5),objList.get(6),objList.get(7),objList.get(8));
                            break;
                        case 10:
                            ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5),objList.get(6),objList.get(7),objList.get(8),objList.get(9));
                            break;
                        // More than 10 parameters leaves the method uncalled and ret null, with no
                        // report.
                        default:
                            break;
                    }
                }
            }
            // Required on every element, built-ins included; getStackSize with this set pushes the
            // count itself.
            Boolean isSaveStack = jsonObj.getBoolean("isSaveStack");   //保存栈数据 对象
            if(isSaveStack){
                // Pushes even a null result, so each element with isSaveStack true adds exactly
                // one entry and later stack_idx_N references count predictably.
                ObjStack.push(ret);
            }

            // Results of earlier elements are never returned; they last only if saved.
            if(ret != null && i == contextLength-1){
                return ret;
            }
        }//end for
        return null;
    }

    /**
     * Performs one call of the chain format with its fields given directly, on the caller's
     * thread, with exceptions escaping. The lookup, stack_idx_N argument replacement and receiver
     * choice follow onAnyStaticMethodExString. Returns the method's result, or null for a void
     * method, no matching method, or more than 10 parameters.
     */
    public static Object onAnyStaticMethodEx(final String classname, final String methodName, final String jsonParam, final int stackIdx, final boolean isSaveStack) throws Throwable {
        JSONArray ja = new JSONArray(jsonParam);
        Class<?> cc = Class.forName(classname);
        int jsonParcount = ja.length();
        Method method = null;
        Method[] mlist = cc.getDeclaredMethods();
        for(int i=0; i<mlist.length; i++){
            Method temp = mlist[i];
            if(temp.getName().equals(methodName) && temp.getParameterTypes().length == jsonParcount){
                method = temp;
                break;
            }
        }

        Object ret = null;
        Stack<Object> objList = new Stack<Object>();

        // "stack_idx_N" strings are replaced by the object saved at stack index N
        for(int i=0; i<jsonParcount; i++) {
            if(ja.get(i) instanceof String)
            {
                String param = ja.getString(i);
                String stackhead = "stack_idx_";
                int headPos = param.indexOf(stackhead);
                // Example: "stack_idx_1" passes the object saved at index 1 instead of the string.
                if(headPos >= 0){
                    String strIdx = param.substring(headPos+stackhead.length(), param.length());
                    int savedIdx = Integer.parseInt(strIdx);
                    objList.push(ObjStack.get(savedIdx));
                }else {
                    objList.push(ja.get(i));
                }
            }else {
                objList.push(ja.get(i));
            }

        }//end for

            //使用指定栈数据 操作
        Object contextObj;
        // As in the chain version, an empty stack means a null receiver, whatever stackIdx is.
        if(ObjStack.isEmpty()){
            contextObj = null; // nothing saved yet: only a static method can be called
        }else if(stackIdx >= 0){
            contextObj = ObjStack.get(stackIdx);
        }else{
            // Negative stackIdx counts back from the newest entry, so -1 is the last saved object.
            contextObj = ObjStack.get(ObjStack.size() + stackIdx);
        }
        if(method != null){
            switch (jsonParcount){
                case 0:
                    ret = method.invoke(contextObj);
                    break;
                case 1:
                    ret = method.invoke(contextObj,objList.get(0));
                    break;
                case 2:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1));
                    break;
                case 3:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2));
                    break;
                case 4:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3));
                    break;
                case 5:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4));
                    break;
                case 6:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5));
                    break;
                case 7:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5),objList.get(6));
                    break;
                case 8:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5),objList.get(6),objList.get(7));
                    break;
                case 9:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5),objList.get(6),objList.get(7),objList.get(8));
                    break;
                case 10:
                    ret = method.invoke(contextObj,objList.get(0),objList.get(1),objList.get(2),objList.get(3),objList.get(4),objList.get(5),objList.get(6),objList.get(7),objList.get(8),objList.get(9));
                    break;
                default:

                    break;
            }
            // Only runs when a method was found, so a failed lookup adds nothing to the stack,
            // unlike the chain version, which pushes null in that case.
            if(isSaveStack){  //保存栈数据 对象
                ObjStack.push(ret);
            }


        }

        return ret;
    }

    public static void onAnyStaticMethodWithString(final String classname, final String methodName,final String jsonParam, final int luaFunc){
        // Wraps the single string as a one-element JSON array, so the target must be a static
        // method with one parameter that accepts a String. A JSON-looking value still arrives as
        // plain text, and a null jsonParam becomes the string "null" through String.valueOf.
        onAnyStaticMethod(classname,methodName,luaFunc,new JSONArray().put(String.valueOf(jsonParam)).toString());

    }

}
