package com.torbedor.mmkvstore;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value files for the modules. init gives the application; subclasses open their files by
 * name (obtainSP), write through an editor (obtainEditor) and commit it (doCommit). The files
 * are the application's shared preferences, which the application keeps in MMKV.
 */
public abstract class KVStorage {

    /**
     * volatile, so the application set by init on one thread is seen on the others.
     */
    private static volatile Application application;

    public static void init(Application app) {
        application = app;
    }

    protected static Context context() {
        // Fails with a clear message rather than a null context later.
        if (application == null) {
            throw new IllegalStateException("KVStorage.init was not called");
        }
        return application;
    }

    protected SharedPreferences obtainSP(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor obtainEditor(String name) {
        return obtainSP(name).edit();
    }

    protected boolean doCommit(SharedPreferences.Editor editor) {
        // A null editor counts as a failed commit; commit writes synchronously and answers its
        // result.
        return editor != null && editor.commit();
    }
}
