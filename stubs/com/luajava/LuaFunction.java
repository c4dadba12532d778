// Replacement for the luajava bridge's LuaFunction (not served here): holds a LuaJ function and
// hands each call on to LuaJ.
package com.luajava;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class LuaFunction {

    private final LuaValue mFunction;

    public LuaFunction(LuaValue function) {
        mFunction = function;
    }

    public Object call(Object... args) throws LuaException {
        LuaValue[] values = new LuaValue[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = CoerceJavaToLua.coerce(args[i]);
        }
        try {
            return CoerceLuaToJava.coerce(mFunction.invoke(values).arg1(), Object.class);
        } catch (LuaError e) {
            throw new LuaException(e.getMessage());
        }
    }
}
