package com.miui.zeus.mimo.sdk;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lets the app's class loader find native libraries in a folder the SDK downloaded them to:
 * the folder is put first in the loader's native library directories (and the path elements
 * built from them), so that System.loadLibrary finds the libraries there. Throws when the
 * loader is not a dex class loader or its fields cannot be reached.
 */
public final class DexInstaller {
    private DexInstaller() {
    }

    public static void loadDex(ClassLoader classLoader, File libDir) throws Exception {
        if (classLoader == null || libDir == null || !libDir.isDirectory()) {
            throw new IllegalArgumentException("no library folder " + libDir);
        }
        // pathList and the fields below are private members of the loader, found by name along its
        // class chain; a missing one throws NoSuchFieldException.
        Object pathList = field(classLoader, "pathList").get(classLoader);
        Field dirsField = field(pathList, "nativeLibraryDirectories");
        Object dirs = dirsField.get(pathList);
        List<File> directories = new ArrayList<>();
        // Either a collection or a File array is accepted; any other type leaves the list holding
        // only libDir.
        if (dirs instanceof Collection) {
            for (Object dir : (Collection<?>) dirs) {
                directories.add((File) dir);
            }
        } else if (dirs instanceof File[]) {
            for (File dir : (File[]) dirs) {
                directories.add(dir);
            }
        }
        // Removing first keeps libDir from being listed twice; putting it at the front makes it
        // searched before the other folders.
        directories.remove(libDir);
        directories.add(0, libDir);
        // For an array field only the array is replaced; no path elements are rebuilt.
        if (dirs instanceof File[]) {
            dirsField.set(pathList, directories.toArray(new File[0]));
            return;
        }
        dirsField.set(pathList, directories);
        // Path elements are built from the library folders followed by the system folders, in that
        // order.
        List<File> all = new ArrayList<>(directories);
        Field systemDirsField = field(pathList, "systemNativeLibraryDirectories");
        Object systemDirs = systemDirsField.get(pathList);
        if (systemDirs instanceof Collection) {
            for (Object dir : (Collection<?>) systemDirs) {
                all.add((File) dir);
            }
        }
        Method makePathElements = method(pathList, "makePathElements", List.class);
        // Invoked with a null target, so makePathElements must be static; on an instance method
        // the call throws.
        Object elements = makePathElements.invoke(null, all);
        field(pathList, "nativeLibraryPathElements").set(pathList, elements);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name + " in " + target.getClass());
    }

    private static Method method(Object target, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name + " in " + target.getClass());
    }
}
