/*
 * ChapterItem subtype for list rows with a parent name, a directory flag, an expanded flag and an
 * ordering index. PARENT_DIR is one shared row whose name and parent name are both "..", which is
 * what isParentDir detects.
 */
package com.dorvadex.ddRead.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

final public class ChmChapter extends ChapterItem {

    /**
     * Shared sentinel row; isParentDir returns true for it and for any entry whose parentName is
     * "..".
     */
    public static final ChmChapter PARENT_DIR = new ChmChapter("..", "..", false);
    boolean directory;
    String parentName;
    boolean expanded;
    int order;

    public ChmChapter() {
        super("");
    }

    /**
     * Ordered entries keep directory false.
     */
    public ChmChapter(String name, String parentName, int order) {
        super(name);
        this.mName = name;
        this.parentName = parentName;
        this.order = order;
    }

    /**
     * Entries built this way keep order at 0.
     */
    public ChmChapter(String name, String parentName, boolean directory) {
        super(name);
        this.mName = name;
        this.parentName = parentName;
        this.directory = directory;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public long getSize() {
        return 0;
    }

    public final int getOrder() {
        return order;
    }

    /**
     * The chmName argument is ignored; the stored name is always returned.
     */
    public final String getDisplayName(String chmName) {
        return mName;
    }

    public long getLastModified() {
        return -1;
    }

    public final boolean isDirectory() {
        return directory;
    }

    public final String getParentName() {
        return parentName;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public final boolean isParentDir() {
        // A null parentName counts as not the parent row rather than throwing.
        return parentName != null && parentName.equals("..");
    }

    @Override
    public final String toString() {
        return mName;
    }
}
