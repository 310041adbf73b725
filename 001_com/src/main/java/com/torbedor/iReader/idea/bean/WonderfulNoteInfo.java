package com.torbedor.iReader.idea.bean;

import java.util.LinkedList;
import java.util.List;

/**
 * A page of selected ("wonderful") notes of a chapter, with their number and paging.
 */
public class WonderfulNoteInfo {
    private LinkedList<Note> notes = new LinkedList<>();
    private int noteCount;
    private String rel;
    private NotePageInfo pageInfo;

    public LinkedList<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        // Copies into a new LinkedList, so later changes to the caller's list do not show here;
        // null gives an empty list.
        this.notes = notes == null ? new LinkedList<Note>() : new LinkedList<Note>(notes);
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public NotePageInfo getPageInfo() {
        // Null until setPageInfo is called.
        return pageInfo;
    }

    public void setPageInfo(NotePageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
