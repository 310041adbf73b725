package dictionary;

import java.io.File;

/**
 * Clears a dictionary folder whose archive could not be extracted, on a worker thread, so the
 * dictionary is downloaded and extracted again next time.
 */
public class ExtractTask {
    private final File dir;

    public ExtractTask(File dir) {
        this.dir = dir;
    }

    /**
     * Each call starts a new thread. Nobody waits for the deletion, and its failures are not
     * reported.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete(dir);
            }
        }, "dict-extract").start();
    }

    private static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file or an unreadable folder. Then only the entry
        // itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because a folder can be deleted only when it is empty.
        file.delete();
    }
}
