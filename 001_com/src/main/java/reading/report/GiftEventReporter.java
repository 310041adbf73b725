/*
 * Static helpers that report reading-page gift events. Each one fills an EventMapData with page
 * type reading, the book name and id, a resource type and a block type, then hands it to Util.
 * Three methods report clicks, on the status-bar gift, the gift window and the gift.
 * showGiftExpose reports an exposure through showEvent and turns its int book id into a string
 * key.
 */
package reading.report;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

public class GiftEventReporter {

    /**
     * Uses the same In_gift resource type as clickGift; only the status_bar block type tells the
     * two apart.
     */
    public static void clickStatusBarGift(String mCurBookID, String mCurBookName) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_name = mCurBookName;
        mEventMapData.page_key = mCurBookID;
        mEventMapData.cli_res_type = "In_gift";
        mEventMapData.block_type = "status_bar";
        mEventMapData.block_name = "";
        //上报事件
        Util.clickEvent(mEventMapData);
    }

    public static void clickGiftWin(String mCurBookID, String mCurBookName) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_name = mCurBookName;
        mEventMapData.page_key = mCurBookID;
        mEventMapData.cli_res_type = "In_gift_win";
        mEventMapData.block_type = "gift";
        mEventMapData.block_name = "";
        //上报事件
        Util.clickEvent(mEventMapData);
    }


    public static void clickGift(String mCurBookID, String mCurBookName) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_name = mCurBookName;
        mEventMapData.page_key = mCurBookID;
        mEventMapData.cli_res_type = "In_gift";
        mEventMapData.block_type = "gift";
        mEventMapData.block_name = "";
        //上报事件
        Util.clickEvent(mEventMapData);
    }


    /**
     * The only exposure event here: it goes through showEvent rather than clickEvent, and
     * appending an empty string turns the id into the string page_key.
     */
    public static void showGiftExpose(int mCurBookID, String mCurBookName) {
        EventMapData mEventMapData = new EventMapData();
        mEventMapData.page_type = "reading";
        mEventMapData.page_name = mCurBookName;
        mEventMapData.page_key = mCurBookID + "";
        mEventMapData.cli_res_type = "expose";
        mEventMapData.block_type = "gift";
        mEventMapData.block_name = "";
        //上报事件
        Util.showEvent(mEventMapData);
    }

}
