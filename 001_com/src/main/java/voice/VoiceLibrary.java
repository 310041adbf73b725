package voice;

import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The offline pronunciation files of the dictionary, by file id. A file is a zip archive with one
 * entry per word, named after the word ("word.mp3").
 */
public class VoiceLibrary {

    private final SparseArray<String> files = new SparseArray<>();

    /**
     * Adding the same id again replaces its path.
     */
    public synchronized void addFile(int fileId, String path) {
        files.put(fileId, path);
    }

    /** The sound of the word in the file; empty when the file or the word is missing. */
    public synchronized VoiceData find(int fileId, String word) {
        String path = files.get(fileId);
        if (path == null || word == null || word.length() == 0) {
            return new VoiceData(null);
        }
        // The archive is opened for each lookup and closed when it ends.
        try (ZipFile zip = new ZipFile(path)) {
            // Locale.ROOT keeps entry names independent of the device language; "Hello" looks up
            // "hello.mp3".
            ZipEntry entry = zip.getEntry(word.toLowerCase(Locale.ROOT) + ".mp3");
            if (entry == null) {
                return new VoiceData(null);
            }
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new VoiceData(out.toByteArray());
            }
        } catch (IOException e) {
            return new VoiceData(null);
        }
    }
}
