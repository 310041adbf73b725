package com.torbedor.iReader.idea.bean;

/**
 * The idea part of a highlight: the paragraph it is on, the offset in the paragraph and the
 * highlight (note) it belongs to.
 */
public class ParagraphIdeaBean extends LocalIdeaBean {
    /** Id of the highlight this idea belongs to. */
    public long notesId;
    public int notesType;
    public double paragraphId;
    public int paragraphOffset;
    public int versionId;

    @Override
    public double getGroupId() {
        // The paragraph id is the group, where LocalIdeaBean returns 0.
        return paragraphId;
    }
}
