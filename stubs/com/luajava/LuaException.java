// Replacement for the luajava bridge's LuaException (not served here): a Lua error from LuaJ.
package com.luajava;

public class LuaException extends Exception {

    public LuaException(String message) {
        super(message);
    }
}
