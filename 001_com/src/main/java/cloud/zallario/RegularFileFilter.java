/*
 * Filters File listings down to regular files, so directories and paths that do not exist are
 * rejected.
 */
package cloud.zallario;

import java.io.File;
import java.io.FileFilter;

public class RegularFileFilter implements FileFilter {

    public RegularFileFilter( CloudUploadCache cache) {

    }

    @Override
    public boolean accept(File pathname) {
        return pathname.isFile();
    }
}
