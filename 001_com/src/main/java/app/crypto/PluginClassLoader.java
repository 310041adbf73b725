package app.crypto;

import android.util.Base64;

import androidx.annotation.NonNull;

import dalvik.system.DexClassLoader;

import java.util.Map;

public class PluginClassLoader extends DexClassLoader {
    private volatile boolean loaded;

    public PluginClassLoader(String dexPath, String optimizedDirectory,
                             String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    public void loadClasses(@NonNull Map<Class,String> env) {
        String decoded = new String(Base64.decode("bG9hZENsYXNz", Base64.NO_PADDING | Base64.NO_WRAP));
        for (Map.Entry<Class, String> entry : env.entrySet()) {
            try {
                com.telrono.advlib.common.b.c().a(entry.getKey(), (Class) com.telrono.advlib.common.c.a(this).a(decoded, new Object[]{entry.getValue()}).c());
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
