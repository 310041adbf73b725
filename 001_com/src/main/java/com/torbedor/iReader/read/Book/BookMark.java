/*
 * Bookmark record whose setters fill the public fields, and which turns itself into the JSON
 * object used for cloud sync. The unique check key is built from the book's unique value together
 * with the position.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.idea.bean.JsonConvertible;
import com.torbedor.iReader.tools.StringUtil;
import app.cloud.CloudBookHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMark implements JsonConvertible {
    public long mID;
    public long mBookID;
    public String mPositon;
    public String mSummary;
    public long mDate;
    public float mPercent;
    public int mStyle;
    public String mBookUnique;

    public void setID(long iD) {
        mID = iD;
    }

    public void setBookID(long bookID) {
        mBookID = bookID;
    }

    public void setPositon(String posStr) {
        mPositon = posStr;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setPercent(float percent) {
        mPercent = percent;
    }

    public void setStyle(int style) {
        mStyle = style;
    }


    @Override
    public JSONObject getJSONObject() {
        // The key pairs the book's unique value with this mark's position, so one position in one
        // book yields one key.
        String uniquecheck = CloudBookHelper.buildKey(mBookUnique, mPositon);
        JSONObject obj = new JSONObject();
        try {
            obj.put("uniquecheck", uniquecheck);
            // A null or empty summary is sent as "" rather than left out.
            obj.put("marksummary", StringUtil.isEmptyNull(mSummary) ? "" : mSummary);
            obj.put("markpostion", mPositon);
            obj.put("markpercent", mPercent);
            obj.put("markstyle", mStyle);
            obj.put("marktime", mDate);
        } catch (JSONException e) {
        }
        // A JSONException is ignored, so the object may lack the fields after the failing put.
        return obj;
    }
}
