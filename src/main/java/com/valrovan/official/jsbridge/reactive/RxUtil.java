/*
 * Dispatches native calls from the web page to registered listener objects by reflection. For
 * every listener, post looks for a declared method annotated ValroVanJavascriptInterface whose
 * name equals the request's function name. If one of that method's parameters fits an annotated
 * nested callback class, post creates an instance, wires it to the request's callback function and
 * the shared web view, and inserts it among the string arguments. register must come before post,
 * because the callback answers through the web view that register stores.
 */
package com.valrovan.official.jsbridge.reactive;

import android.util.Log;
import android.util.Pair;

import com.valrovan.official.jsbridge.dto.CallNativeRequest;
import com.valrovan.official.jsbridge.logic.CallJsHandler;
import com.valrovan.official.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.official.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.official.jsbridge.view.OverSeaWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RxUtil {

    private static RxUtil sRxUtil;

    /**
     * Listeners are kept in registration order, and duplicates are kept too, so an object
     * registered twice is invoked twice per matching request.
     */
    private List<Object> listenerList = new ArrayList<Object>();
    /**
     * A single web view is shared by all listeners: each register overwrites it, and it is cleared
     * only when the last listener is removed.
     */
    private OverSeaWebView mWebView;

    public static synchronized RxUtil get(){
        if(sRxUtil == null){
            sRxUtil = new RxUtil();
        }
        return sRxUtil;
    }

    private RxUtil(){

    }

    /**
     * Returns the parameter index paired with a new instance of the first annotated nested class
     * that can be assigned to one of the method's parameters, or null if none fits or the instance
     * cannot be created. For handle(String a, Cb cb) with Cb annotated, the result is (1, a new
     * Cb).
     */
    private Pair<Integer, Object> getCallbackParam(Object listenerObj,Method method){
        Class[] classes = listenerObj.getClass().getDeclaredClasses();
        Class[] parameterTypes = method.getParameterTypes();
        if(classes == null ){return null;}
        if(parameterTypes == null ){return null;}
        for(Class clz : classes){
            if(clz.isAnnotationPresent(ValroVanJavascriptCallback.class)){
                for(int i=0; i<parameterTypes.length; i++){
                    if(parameterTypes[i].isAssignableFrom(clz)){
                        try {
                            return new Pair<Integer, Object>(i, clz.newInstance());
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            return null;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only methods declared on the listener's own class are searched. The first annotated method
     * with a matching name wins, so same-named overloads are not told apart.
     */
    private Method getMatchValroVanJsInterfaces(Object listenerObj, CallNativeRequest request){
        Log.d("pipa", "listenerObj:" + listenerObj);
        Method[] methods = listenerObj.getClass().getDeclaredMethods();
        if(methods != null){
            for(Method method : methods){
                if(method.isAnnotationPresent(ValroVanJavascriptInterface.class)){
                    if(isMethodMatch(method, request)){
                        return method;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Whitespace-only counts as empty, so a blank function name matches no method.
     */
    private boolean isEmpty(String str){
        if(str == null || str.trim().equals("")){
            return true;
        }else{
            return false;
        }
    }

    private boolean isMethodMatch(Method method, CallNativeRequest request){

        if(method != null && request != null){
            String funcName = request.getFuncName();

            if(method != null){
                if(!isEmpty(funcName) && method.getName() != null && method.getName().equals(funcName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without a callback, the request params pass through unchanged. With one, null params become
     * empty strings and the callback is inserted at its index: params a, b with the callback at
     * index 1 become a, cb, b. With no params, the callback is the only argument.
     */
    public Object[] makeupParams(Pair<Integer, Object> callbackParam, Object[] params){
        Object[] retParams = params;
        if(callbackParam != null){
            if(params != null && params.length != 0 ){
                List<Object> tempList = new ArrayList<Object>();
                for(int i=0; i<params.length; i++){
                    Log.i("h5frame", String.valueOf(params[i]));
                    Object obj = params[i]==null?"":params[i];
                    if(Long.class.equals(obj.getClass())){
                        obj = Long.parseLong((String)params[i]);
                    }
                    tempList.add(obj);
                }
                // The index must not exceed the number of params, or add throws
                // IndexOutOfBoundsException.
                tempList.add(callbackParam.first, callbackParam.second);
                retParams = tempList.toArray();
            }else{
                retParams = new Object[]{callbackParam.second};
            }
        }
        return retParams;
    }

    /**
     * Every listener with a matching method is invoked, not just the first one. A caught
     * reflection failure is printed, and the loop moves on to the next listener.
     */
    public void post(CallNativeRequest nativeRequest){
        Method matchMethod;
        for(Object listenerObj : listenerList){
            matchMethod = getMatchValroVanJsInterfaces(listenerObj, nativeRequest);
            // listener has no method for this request
            if(matchMethod == null){
                continue;
            }

            try {
                String[] params = nativeRequest.getParams();
                Pair<Integer, Object> callbackParam
                        = getCallbackParam(listenerObj, matchMethod);
                // The callback instance must be a CallJsHandler, so that its replies go to the
                // function the request named, on the web view stored at register.
                if(callbackParam != null && callbackParam.second != null){
                    ((CallJsHandler)callbackParam.second).setCallbackFuncName(nativeRequest.getCallbackFunc());
                    ((CallJsHandler)callbackParam.second).setupWebview(mWebView);
                }
                Object[] finalParams = makeupParams(callbackParam, params);
                // A null or empty argument list means a no-argument call. A count or type mismatch
                // surfaces as IllegalArgumentException.
                if(finalParams != null && finalParams.length != 0){
                    matchMethod.invoke(listenerObj, finalParams);
                }else {
                    matchMethod.invoke(listenerObj);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void register(OverSeaWebView overSeaWebView, Object obj) {
        Log.d("pipa","register OverSeaWebView object:" + obj);
        this.mWebView = overSeaWebView;
        listenerList.add(obj);
    }

    /**
     * remove drops only the first equal entry, so a listener registered twice is still present
     * once.
     */
    public void unregister(Object listener) {
        listenerList.remove(listener);
        if (listenerList.isEmpty()) {
            mWebView = null;
        }
    }

}
