package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A highlight (underline) the engine draws between positionS and positionE, in a color. With a
 * remark it is a note; its idea part (chapter, paragraph) is mIdea.
 */
public class BookHighLight extends LocalIdeaBean {

    /** Plain highlight, without a remark. */
    public static final int TYPE_HIGHLIGHT = 0;
    /** Highlight with a remark (a note). */
    public static final int TYPE_NOTE = 1;

    public int color;
    /** The positions as numbers, for sorting. */
    public long positionSL;
    public long positionEL;
    public boolean hasRemark;
    public ParagraphIdeaBean mIdea;

    /** Stands for an empty summary in the cloud data. */
    public static final String EMPTY_SUMMARY = "1234@5678&0000";

    /** The highlight as the cloud's book notes hold it. */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uniquecheck", unique);
            obj.put("color", color);
            // A null or empty summary is written as EMPTY_SUMMARY, so whoever reads the cloud data
            // must turn it back into an empty summary.
            obj.put("summary", summary == null || summary.length() == 0 ? EMPTY_SUMMARY : summary);
            obj.put("remark", remark == null ? "" : remark);
            obj.put("positionstart", positionS);
            obj.put("positionend", positionE);
            obj.put("positionstartl", positionSL);
            obj.put("positionendl", positionEL);
            // The mark time is written from the inherited style field.
            obj.put("marktime", style);
            // Without an idea part the five idea keys are left out altogether, not written as
            // zero.
            if (mIdea != null) {
                obj.put("chapterId", mIdea.chapterId);
                obj.put("chaptername", mIdea.chapterName);
                // paragraphId is a double, and the cast drops its fraction: 12.7 is written as 12.
                obj.put("paragraphId", (int) mIdea.paragraphId);
                obj.put("paragraphOffset", mIdea.paragraphOffset);
                obj.put("notesType", mIdea.noteType);
            }
        } catch (JSONException e) {
        }
        // A JSONException stops the filling, so the object returned can lack the keys after the
        // one that failed.
        return obj;
    }

    /** The type of a highlight with the given remark: a null remark is a plain highlight. */
    public static int getType(String remark) {
        // An empty remark still makes a note. Only null counts as a plain highlight.
        return remark == null ? TYPE_HIGHLIGHT : TYPE_NOTE;
    }

    public int getType() {
        return getType(remark);
    }

    @Override
    public int getChapterId() {
        return mIdea == null ? chapterId : mIdea.chapterId;
    }

    @Override
    public String getChapterName() {
        return mIdea == null ? chapterName : mIdea.chapterName;
    }

    public double getParagraphId() {
        return mIdea == null ? 0 : mIdea.paragraphId;
    }

    public int getParagraphOffset() {
        return mIdea == null ? 0 : mIdea.paragraphOffset;
    }

    @Override
    public double getGroupId() {
        return getParagraphId();
    }

    @Override
    public boolean isPrivate() {
        // With an idea part its note type decides. Without one, the inherited flag decides.
        return mIdea != null ? mIdea.noteType == NOTE_TYPE_PRIVATE : super.isPrivate();
    }
}
