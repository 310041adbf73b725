package com.torbedor.iReader.account;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Files of the reading-experience sync: the state last downloaded from the server, and the
 * reading records that wait for upload.
 */
public final class ExperienceFiles {

    /** The server's experience state, as last downloaded. */
    public static String filePath = PATH.getWorkDir() + "experience.dat";
    /** Reading records not uploaded yet, one JSON object a line. */
    public static String pendingPath = PATH.getWorkDir() + "experience_pending.dat";

    private ExperienceFiles() {
    }

    /** The pending records were uploaded: they are removed. */
    public static synchronized void reset() {
        // The whole file goes, whichever users its lines belong to.
        FILE.delete(pendingPath);
    }
}
