package skin;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * What a downloaded skin says about itself: its version, from the "version" file in the skin's
 * folder, and which skin is current.
 */
public class SkinConfig {

    private String mSkinName;
    private String mVersion;

    /** Reads the version of the named skin; null when the skin has no version file. */
    public String loadVersion(String skinName) {
        // The previous version is cleared first, so a missing file or a failed read leaves
        // getVersion null.
        mVersion = null;
        if (skinName == null) {
            return null;
        }
        // The skin folder path is joined straight to the name.
        File file = new File(PATH.getSkinDir() + skinName + File.separator + "version");
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // Only the first line counts, trimmed; an empty file gives null.
            mVersion = line == null ? null : line.trim();
        } catch (Exception e) {
            // A failed read is logged and gives null.
            LOG.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return mVersion;
    }

    public void loadSkinName(String skinName) {
        mSkinName = skinName;
    }

    public String getSkinName() {
        return mSkinName;
    }

    public String getVersion() {
        return mVersion;
    }
}
