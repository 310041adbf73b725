package com.dorbetor.store;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Writes the material list to its file as JSON (through a temp file, so a reader never sees half). */
public final class MaterialFileWriter {
    private MaterialFileWriter() {
    }

    public static void write(String path, String fileName, Map<String, String> data) throws IOException {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The temp file lies next to the target so the rename stays within one directory.
        File tmp = new File(parent, fileName + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8));
        }
        // If the rename fails, the temp file is removed and the target keeps its old content.
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + path);
        }
    }
}
