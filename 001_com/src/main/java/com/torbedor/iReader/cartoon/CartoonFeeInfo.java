package com.torbedor.iReader.cartoon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the fee server says about a comic chapter that must be paid for: the chapter, the price and
 * how it is charged (fee type 10 buys the whole comic, type 20 one chapter), the
 * parameters of a pay-by-watching request, how many videos unlock it, and how the chapter is shown.
 * It is read from the fee answer ("Data" with "Charging" and "DownloadInfo").
 */
public class CartoonFeeInfo {

    /** The chapter (paint) the answer is for. */
    public int chapterId;
    /** The comic's name. */
    public String name;
    /** 10 the whole comic, other values per chapter. */
    public int feeType;
    /** How many chapters one payment buys. */
    public int feeUnit;
    public float price;
    /** Kind of the download (20 one chapter). */
    public int type;
    /** Read type (allowed modes) and display mode of the chapter, see CartoonHelper. */
    public int mReadType;
    public int displayMode;
    /** Parameters of a pay-by-watching request. */
    public String mPayParam;
    /** Videos to watch to unlock the chapter. */
    public int videoNumber;

    public CartoonFeeInfo(String responseBody) throws JSONException {
        // A missing "Data" throws JSONException; the two parts inside it are optional.
        JSONObject data = new JSONObject(responseBody).getJSONObject("Data");
        JSONObject charging = data.optJSONObject("Charging");
        JSONObject download = data.optJSONObject("DownloadInfo");
        // Without "Charging" the fee fields stay 0 and mPayParam stays null.
        if (charging != null) {
            // optInt gives 0 for a missing key, so a missing fee type reads as 0.
            feeType = charging.optInt("FeeType");
            feeUnit = charging.optInt("FeeUnit");
            // A missing price reads as 0.
            price = (float) charging.optDouble("Price", 0);
            // optString gives "" for a missing key, so mPayParam is "" here but null without
            // "Charging".
            mPayParam = charging.optString("PayParam");
            videoNumber = charging.optInt("VideoNumber");
        }
        // Without "DownloadInfo" the chapter id is 0 and the name null.
        if (download != null) {
            chapterId = download.optInt("ChapterId");
            name = download.optString("FileName");
            type = download.optInt("Type");
            mReadType = download.optInt("ReadType");
            displayMode = download.optInt("DisplayMode");
        }
    }
}
