/*
 * Stand-in for the cocos2d-x engine's Lua bridge. There is no Lua here: each call is printed as the
 * Lua side would receive it and kept, so a run can read what the game was told.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Every call so far, as "function(value)"; a callback function id is written as "#id". */
    public static final List<String> CALLS = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("#" + luaFunctionId, value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record(luaFunctionName, value);
    }

    private static int record(String function, String value) {
        String call = function + "(" + value + ")";
        synchronized (CALLS) {
            CALLS.add(call);
        }
        System.out.println("[lua] " + call);
        // Always 0; the engine returns the Lua function's result.
        return 0;
    }
}
