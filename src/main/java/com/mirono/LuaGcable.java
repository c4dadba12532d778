/*
 * Release hook that LuaActivity calls in onDestroy on each object registered with it.
 */
package com.mirono;

public interface LuaGcable {
    void gc();
}
