/*
 * Narrows ExtensionFileFilter by a keyword, which must either appear anywhere in the name or equal
 * the part before the last dot.
 */
package app.bookfile;

import java.io.File;

public class NameExtensionFileFilter extends ExtensionFileFilter {
    
    private boolean containsMode = true;
    private String keyword;

    public NameExtensionFileFilter(boolean containsMode, String keyword, String[] extensionArray, boolean includeDirectories) {
        super(extensionArray, includeDirectories);
        this.keyword = keyword;
        this.containsMode = containsMode;
    }
    
    @Override
    public boolean accept(File dir, String name) {
        // The keyword test also runs on directories the parent lets through: in exact mode "docs"
        // has no dot and is rejected, while "book.txt" with keyword "book" passes and ".book" does
        // not.
        boolean pass = super.accept(dir, name);
        
        if (pass) {
            if (containsMode) {                
                if (name.indexOf(this.keyword) >= 0) {
                    return true;
                }
            } else {
                int lastDot = name.lastIndexOf(".");
                if (lastDot > 0) {
                    String file = name.subSequence(0, lastDot).toString();
                    if (file.equals(this.keyword)) {
                        return true;
                    }
                }
            }
            pass = false;
        }
        return pass;
    }
}
