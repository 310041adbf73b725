/*
 * Variant of BookDataSyncer that builds bookmarks and highlights only into bookData from the
 * downloaded JSON. It does no database writes, delete-list handling, EBK3 conversion or key
 * validity checks for them. applyCloudData, fillBookBase and mergeIdeas are inherited unchanged,
 * so the book row lookup still happens. Ideas are still written through PercentIdeaDao inside a
 * database transaction.
 */
package app.cloud;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步下载的数据,直接到内存,不在数据库
 *
 */
class MemoryBookDataSyncer extends  BookDataSyncer{


    public MemoryBookDataSyncer() {
    }

    @Override
    protected void mergeBookMarks(JSONArray jsonArray) {
        int msize = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < msize; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String ukey = jsonObject.optString("uniquecheck", "");
                String markpostion = jsonObject.optString("markpostion", "");
                String marksummary = jsonObject.optString("marksummary", "");
                float markpercent = Float.parseFloat(jsonObject.optString("markpercent", "0.0"));
                int markstyle = jsonObject.optInt("markstyle", 0);
                long markTime = jsonObject.optLong("marktime", 0);

                BookMark mark = new BookMark();
                mark.mDate = markTime;
                mark.mPercent = markpercent;
                mark.mPositon = markpostion;
                mark.mStyle = markstyle;
                mark.mSummary = marksummary;

                bookData.addMark(mark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void mergeHighLights(JSONArray jsonArray) {
        // 新增云端数据
        int msize = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < msize; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String ukey = jsonObject.optString("uniquecheck", "");
                int style = jsonObject.optInt("style", 0);
                int color = jsonObject.optInt("color", 0);
                String summary = jsonObject.optString("summary", "");
                String remark = jsonObject.optString("remark", "");
                String posS = jsonObject.optString("positionstart", "");
                String posE = jsonObject.optString("positionend", "");
                long posEL = jsonObject.optLong("positionendl", 0);
                long posSL = jsonObject.optLong("positionstartl", 0);
                long markTime = jsonObject.optLong("marktime", 0);

                    // 有效的数据
                    BookHighLight high = new BookHighLight();
                    high.color = color;
                    high.positionE = posE;
                    high.positionS = posS;
                    high.positionEL = posEL;
                    high.positionSL = posSL;
                    high.remark = remark;
                    high.style = markTime;
                    high.summary = summary;
                    ParagraphIdeaBean paragraphIdeaBean = new ParagraphIdeaBean();
                paragraphIdeaBean.noteType = jsonObject.optInt("notesType");
                paragraphIdeaBean.chapterId = jsonObject.optInt("chapterId");
                paragraphIdeaBean.paragraphId = jsonObject.optInt ("paragraphId");
                paragraphIdeaBean.paragraphOffset = jsonObject.optInt ("paragraphOffset");
                paragraphIdeaBean.paragraphOffset = jsonObject.optInt ("paragraphOffset");
                high.mIdea = paragraphIdeaBean;
                bookData.addHighLight(high);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Once all entries are added, the list is sorted with ideaStyleComparator, the same final
        // order the database path leaves in bookData.
        ArrayList<BookHighLight> highLights = bookData.highLights;
        int size2 = highLights ==null ? 0 : highLights.size();
        if (size2 > 1) {
            Collections.sort(bookData.highLights, CloudBookHelper.ideaStyleComparator());
        }

    }

}
