/*
 * Converts JSON arrays of bookmarks and highlights into BookMark and BookHighLight objects and
 * adds each one to NoteCache. Every array element is parsed inside its own try, so a malformed
 * element is printed and skipped while the rest still load. After highlights are added, the whole
 * NoteCache.highLights list is sorted with HighLightComparator.
 */
package com.dorvadex.ddRead.cloud;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class BookNoteParser extends NoteSyncTask {

    public BookNoteParser() {}

    @Override
    protected void parseMarks(JSONArray rstArray) {
        // A null array is treated as length 0, so nothing is added.
        final int rstMarkLen = null == rstArray ? 0 : rstArray.length();
        for (int i = 0; i < rstMarkLen; ++i) {
            try {
                JSONObject rstMarkObj = rstArray.getJSONObject(i);

                // The value is read but not kept.
                rstMarkObj.optString("uniquecheck", "");

                String summary = rstMarkObj.optString("marksummary", "");
                String position = rstMarkObj.optString("markpostion", "");
                // The percent arrives as a string and is parsed with Float.parseFloat. Non-numeric
                // text throws NumberFormatException, which skips only this mark.
                String percent = rstMarkObj.optString("markpercent", "0.0");
                int style = rstMarkObj.optInt("markstyle", 0);
                long date = rstMarkObj.optLong("marktime", 0L);

                BookMark bookMark = new BookMark();
                bookMark.mDate = date;
                bookMark.mPercent = Float.parseFloat(percent);
                bookMark.mPositon = position;
                bookMark.mStyle = style;
                bookMark.mSummary = summary;

                NoteCache.addMark(bookMark);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parseHighlights(JSONArray rstArray) {
        final int rstHLLen = null == rstArray ? 0 : rstArray.length();
        for (int i = 0; i< rstHLLen; ++i) {
            try {
                JSONObject hlObj = rstArray.getJSONObject(i);

                hlObj.optString("uniquecheck", "");

                // Read but not stored.
                hlObj.optInt("style", 0);
                int color = hlObj.optInt("color", 0);
                String summary = hlObj.optString("summary", "");
                String remark = hlObj.optString("remark", "");
                String positionS = hlObj.optString("positionstart", "");
                String positionE = hlObj.optString("positionend", "");
                long positionEL = hlObj.optLong("positionendl", 0L);
                long positionSL = hlObj.optLong("positionstartl", 0L);

                long marktime = hlObj.optLong("marktime", 0L);

                BookHighLight bookHighLight = new BookHighLight();
                bookHighLight.style = marktime;
                bookHighLight.color = color;
                bookHighLight.summary = summary;
                bookHighLight.remark = remark;
                bookHighLight.positionS = positionS;
                bookHighLight.positionE = positionE;
                bookHighLight.positionSL = positionSL;
                bookHighLight.positionEL = positionEL;
                bookHighLight.mIdea = new com.torbedor.iReader.idea.bean.LocalIdeaBean();
                // optInt without a fallback yields 0 when the key is missing or not numeric.
                bookHighLight.mIdea.notesType = hlObj.optInt("notesType");
                bookHighLight.mIdea.chapterId = hlObj.optInt("chapterId");
                bookHighLight.mIdea.paragraphId = hlObj.optInt("paragraphId");
                bookHighLight.mIdea.paragraphOffset = hlObj.optInt("paragraphOffset");
                bookHighLight.mIdea.paragraphOffset = hlObj.optInt("paragraphOffset");

                NoteCache.addHighLight(bookHighLight);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The sort covers every cached highlight, including ones added before this call, and runs
        // only when there are at least two.
        final int hlLen = null == NoteCache.highLights ? 0 : NoteCache.highLights.size();
        if (hlLen > 1) {
            Collections.sort(NoteCache.highLights, HighLightComparator.getInstance());
        }
    }
}
