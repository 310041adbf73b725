/*
 * Filters file names by extension for directory listings, admits directories only when asked, and
 * records the last file it checked and whether that file was hidden.
 */
package app.bookfile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

public class ExtensionFileFilter implements FilenameFilter {

    /**
     * Holds extensions exactly as given; lookups are upper-cased first, so lower-case entries
     * never match.
     */
    private HashSet<String> extensions = new HashSet<String>();
    private boolean includeDirectories = false;
    /** 最后一次检查的文件 */
    public File currentFile;
    /** 最后一次检查的文件是否隐藏 */
    public boolean hidden;

    // 书
    public static final String[] BOOK_EXTENSIONS = {"EBK",
        "TXT", "EPUB", "CHM", "UMD", "PDF", "OPUB"};
    
    // 所有文档
    public static final String[] DOCUMENT_EXTENSIONS = {"EBK2","EBK3", "TXT",
        "EPUB", "CHM", "UMD", "PDF", "OPUB", "DOC", "DOCX", "WPS", "XLS", "XLSX", "ET", "PPT",
        "PPTX", "DPS", "MOBI","ZYEPUB","HWN"};

    // 文本类书
    public static final String[] TEXT_BOOK_EXTENSIONS = {"TXT", "EPUB", "ZYEPUB"};

    // 图片的扩展名
    public static final String[] IMAGE_EXTENSIONS = { 
            "JPG", "JPEG", "PNG", "BMP" 
    };

    public ExtensionFileFilter(String[] extensionArray,
                               boolean includeDirectories) {
        this.includeDirectories = includeDirectories;
        if (extensionArray != null) {
            extensions.addAll(Arrays.asList(extensionArray));
        }
    }

    /**
     * Only the query is upper-cased: "txt" becomes "TXT" and matches BOOK_EXTENSIONS.
     */
    public boolean isAllowedExtension(String ext) {

        ext = ext.toUpperCase();
        return extensions.contains(ext);
    }

    public boolean accept(File dir, String name) {

        // currentFile and hidden are overwritten on every call, so they describe only the most
        // recent name checked.
        currentFile = new File(dir + File.separator + name);
        hidden = currentFile.isHidden();
        if (this.currentFile.isDirectory()) {
            return this.includeDirectories;
        }

        // The text after the last dot is the extension: "a.tar.gz" gives "gz", and "README" has no
        // dot and is rejected.
        int lastDot = name.lastIndexOf('.');
        
        if (lastDot != -1) {
            String ext = name.subSequence(lastDot + 1, name.length()).toString();
            return this.isAllowedExtension(ext);
        }        

        return false;
    }    
    
}
