package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The typefaces the engine can draw with, keyed by font name (the font file's name without its
 * extension). Downloaded fonts are added here; the engine looks them up by name.
 */
public class TypefaceManager {

    private static final TypefaceManager INSTANCE = new TypefaceManager();

    private final Map<String, String> mFontPaths = new HashMap<>();
    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public static TypefaceManager getInstance() {
        return INSTANCE;
    }

    /** Registers a downloaded font file. */
    public synchronized void addNewFont(String path) {
        if (path == null) {
            return;
        }
        // A later file with the same font name replaces the earlier path. A typeface already
        // loaded under that name stays cached and is still returned.
        mFontPaths.put(fontName(path), path);
    }

    /** The typeface of a registered font, loaded once; null when the font is unknown or unreadable. */
    public synchronized Typeface getTypeface(String name) {
        Typeface typeface = mTypefaces.get(name);
        if (typeface == null) {
            String path = mFontPaths.get(name);
            // An unknown name or a missing file is not cached, so a later call looks again.
            if (path != null && new File(path).exists()) {
                try {
                    typeface = Typeface.createFromFile(path);
                    mTypefaces.put(name, typeface);
                } catch (RuntimeException e) {
                    typeface = null;
                }
            }
        }
        return typeface;
    }

    /** Turns the font names the engine reports (paths of font files) into plain font names, in place. */
    public void fixZYFontName(String[] names) {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                names[i] = fontName(names[i]);
            }
        }
    }

    /**
     * "/fonts/Kai.ttf" gives "Kai" and "Kai" stays "Kai". ".hidden" stays ".hidden", because a dot
     * at index 0 is not taken as an extension.
     */
    private static String fontName(String path) {
        String name = path;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }
}
