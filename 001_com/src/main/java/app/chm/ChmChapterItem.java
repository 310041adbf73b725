/*
 * Wraps a CHM entry path as a chapter list item, holding its title, path, a selection flag and
 * either a depth or a folder flag. The shared PARENT_ITEM, whose path is "..", stands for the
 * level above in a directory listing, and isParentEntry recognises it.
 */
package app.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

public final class ChmChapterItem extends ChapterItem {
    
    String entryPath;
    int depth;
    boolean selected;
    boolean folder;
    
    /**
     * A single shared instance, so setSelected on it is seen by every list that holds it.
     */
    public static final ChmChapterItem PARENT_ITEM = new ChmChapterItem("..", "..", false);
    
    public ChmChapterItem(String aTitle, String aPath, int aLevel) {
        super(aTitle);
        mName = aTitle;
        entryPath = aPath;
        depth = aLevel;
    }

    /**
     * Leaves depth at 0, while the other constructor leaves folder false.
     */
    public ChmChapterItem(String aTitle, String aPath, boolean isDirectory) {
        super(aTitle);
        mName = aTitle;
        entryPath = aPath;
        folder = isDirectory;
    }
    
    public ChmChapterItem() {
        super("");
    }

    public long getStartOffset() {
        return 0;
    }
    
    public long getLength() {
        return -1;
    }

    public final  int    getDepth() {
        return depth;
    }
    
    public final  String resolveName(String path) {
        return mName;
    }
    
    public final  String getEntryPath() {
        return entryPath;
    }
    
    public final boolean isFolder() {
        return folder;
    }
    
    public boolean isSelected() {
        return selected;
    }

    public final boolean isParentEntry() {
        return entryPath != null && entryPath.equals("..");
    }
    
    public void  setSelected(boolean val) {
        selected = val;
    }
    
    @Override
    public final String toString() {
        return mName;
    }
}
