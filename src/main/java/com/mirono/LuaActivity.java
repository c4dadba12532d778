/*
 * Runs a Lua script as the body of an activity. onCreate takes the script from the intent's data
 * path, or main.lua in the app's files dir, builds LuaJ standard globals with the luajava binding
 * below, publishes the activity as the global activity and runs the file. Java then calls into
 * named Lua globals through runFunc. Objects the script registers with regGc are released in
 * registration order on destroy.
 */
package com.mirono;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.luajava.LuaException;
import com.luajava.LuaFunction;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.io.File;
import java.util.ArrayList;

public class LuaActivity extends Activity {

    private final ArrayList<LuaGcable> mGcList = new ArrayList<>();
    private Globals mGlobals;
    private String mLuaDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        File script = data != null ? new File(data.getPath()) : new File(getFilesDir(), "main.lua");
        // The script's directory, returned by getLuaDir; null when the path has no parent.
        mLuaDir = script.getParent();

        mGlobals = JsePlatform.standardGlobals();
        mGlobals.load(new AppLuajavaLib());
        mGlobals.set("activity", CoerceJavaToLua.coerce(this));
        // A missing file leaves the activity without content; an error raised by the script here
        // propagates out of onCreate.
        if (script.exists()) {
            mGlobals.loadfile(script.getPath()).call();
        }
    }

    public String getLuaDir() {
        return mLuaDir;
    }

    public void regGc(LuaGcable gcable) {
        mGcList.add(gcable);
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public Object runFunc(String name, Object... args) {
        LuaValue func = mGlobals.get(name);
        // Absent or non-function globals give null, so optional callbacks can simply be left
        // undefined.
        if (!func.isfunction()) {
            return null;
        }
        try {
            return new LuaFunction(func).call(args);
        } catch (LuaException e) {
            // The error goes to a toast instead of crashing, and the caller gets null, the same as
            // for a missing function.
            toast(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        runFunc("onActivityResult", requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity still exists.
        for (LuaGcable gcable : mGcList) {
            gcable.gc();
        }
        super.onDestroy();
    }

    // luajava that finds the app's classes: LuaJ's own looks only in the system class loader.
    public static class AppLuajavaLib extends LuajavaLib {
        @Override
        protected Class classForName(String name) throws ClassNotFoundException {
            return Class.forName(name, true, LuaActivity.class.getClassLoader());
        }
    }
}
