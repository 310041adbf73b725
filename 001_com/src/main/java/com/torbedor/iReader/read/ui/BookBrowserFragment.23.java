package com.torbedor.iReader.read.ui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.collection.ArrayMap;
import app.ads.EcpmLockManager;
import app.privilege.TtsFreeDurationManager;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    private String stringR;
    private boolean flagN;
    private boolean flagH;
    private boolean activeFlag;
    private BookHighLight highLight;
    private Rect pageRect;
    public LayoutCore layoutCore;
    public BaseBook book;
    String bookId;
    IdeaManager ideaManager;
    private boolean isActive;
    HighLighter highLighter;

    private NightShadowBookBrowserFrameLayout nightShadowLayout;

    /**
     * Handles an unlock command given as a prefix plus "@@"-separated fields. Returns true once a
     * prefix matches, even if it then stops early, and false only when no prefix matches.
     */
    private boolean handleUnlockCommand(String string, int type) {
        if (string.startsWith("unlocked_video")) {
            // A true result from validateOrder ends handling as consumed, with nothing unlocked.
            if (validateOrder(type, "观看广告解锁")) { //检查订单合法性
                return true;
            }
            String[] arr = string.split("@@");//0-命令，1-命令参数，2-传递数据partdata
            if (arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                //观看广告解锁
                int lockState = EcpmLockManager.getInstance().getChapterLockState(type);
                // Usage is recorded only in lock state 1, and before the unlock call.
                if (lockState == 1) {
                    EcpmLockManager.getInstance().recordUsed();
                }

                SensorsDataHelper.trackUnlockClick("观看广告解锁", getBookIdString(), type, lockState, "");
                unlockByVideoAd(type, arr[1], arr[2], lockState);

            }
        } else if (string.startsWith("unlocked_coin")) {
            if (validateOrder(type, "金币解锁")) { //检查订单合法性
                return true;
            }
            String[] arr = string.split("@@");//0-命令，1-命令参数，2-传递数据partdata
            // The lock state is read before the argument check so the insufficient-balance event
            // below also carries it.
            int lockState = EcpmLockManager.getInstance().getChapterLockState(type);
            if (arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                if (lockState == 1) {
                    EcpmLockManager.getInstance().recordUsed();
                }
                loadDictPlugin(type, arr[1], 20); // 金币解锁
                SensorsDataHelper.trackUnlockClick("金币解锁", getBookIdString(), type, lockState, "");
            } else {
                SensorsDataHelper.trackUnlockClick("金币解锁余额不足", getBookIdString(), type, lockState, "");
                APP.showToast("金币余额不足，福利页可赚取更多金币");
            }
        } else if (string.startsWith("unlocked_open_vip")) {
            SensorsDataHelper.trackUnlockClick("购买会员解锁", getBookIdString(), type, EcpmLockManager.getInstance().getChapterLockState(type), "");
            //0-命令，1-传递数据partdata
            string.split("@@");
            Bundle bundle = new Bundle();
            bundle.putString("bundle_page_source", "book_content_unlock");
            bundle.putString("event_source_detail", "lock_ad");
            TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);

        } else if (string.startsWith("unlocked_skip")) {
            //跳过章节解锁
            String[] arr = string.split("@@");//0-命令，1-章节增加数量
            if (arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                SensorsDataHelper.trackUnlockClick("跳过", getBookIdString(), type, EcpmLockManager.getInstance().getChapterLockState(type), "");
                // Target chapter is type + count - 1; type 5 with "3" goes to chapter 7. A
                // non-numeric count makes parseInt throw NumberFormatException.
                layoutCore.onGotoChap(type + Integer.parseInt(arr[1]) - 1);
            }
        } else if (string.startsWith("unlocked_continue_read")) {
            //赠送解锁
            String[] arr = string.split("@@");//0-命令，1-命令参数
            if (arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                SensorsDataHelper.trackUnlockClick("赠送解锁", bookId, type, EcpmLockManager.getInstance().getChapterLockState(type), "");
                loadDictPlugin(type, arr[1], 30);
            }
        } else if (string.startsWith("unlocked_shorpath_open_vip")) {
            //点击了跳转开通小会员
            if (NetUtil2.isNetworkUnavailable()) {
                APP.showToast(APP.getString(R.string.online_net_error_tip));
                return true;
            }

            // String concatenation, not addition: bookId "12" and type 34 give key "1234".
            String key = bookId + type;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            if (readOrder == null || readOrder.lockInfo == null || !readOrder.lockInfo.isValid() || Util.isEmpty(readOrder.lockInfo.mVipOrderList)) {
                return true;
            }

            // Only the first VIP order in the list is charged.
            final VipOrderExt vipOrder = readOrder.lockInfo.mVipOrderList.get(0);
            final VipOrderRechargeBean rechargeBean = readOrder.lockInfo.getCurSelectedRechargeType();
            if (rechargeBean == null) {
                return true;
            }

            SensorsDataHelper.trackUnlockClick("内容解锁小会员", bookId, type, EcpmLockManager.getInstance().getChapterLockState(type), "");
            if (PluginRely.isLoginSuccess()) {
                reportVipOrder(vipOrder, rechargeBean.type);
                requestChargeOrderDefault(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
            } else {
                // Without login, the same report and charge run in the callback, in the same order
                // as the logged-in path.
                AccountHelper.H(APP.getCurrActivity(), new Runnable() {
                    @Override
                    public void run() {
                        reportVipOrder(vipOrder, rechargeBean.type);
                        requestChargeOrderDefault(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
                    }
                }, 500);
            }
        } else if (string.startsWith("unlocked_recharge_type_left")) {
            String key = bookId + type;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            if (readOrder == null || readOrder.lockInfo == null || readOrder.lockInfo.mRechargeTypeList == null) {
                return true;
            }

            // The left button always maps to index 0. Picking the entry that is already selected
            // returns without redrawing.
            VipOrderRechargeBean orderRechargeBean = readOrder.lockInfo.mRechargeTypeList.get(0);
            if (orderRechargeBean.isSelected()) {
                return true;
            }

            // Clearing every entry before selecting this one keeps exactly one entry selected. The
            // fee page is then redrawn.
            readOrder.lockInfo.resetRechargeTypeSelectedStatus();
            orderRechargeBean.setSelectedStatus(1);
            refreshFeeHtml(type);
        } else if (string.startsWith("unlocked_recharge_type_right")) {
            String key = bookId + type;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            // The right button maps to index 1, so at least two recharge types are required.
            if (readOrder == null || readOrder.lockInfo == null || readOrder.lockInfo.mRechargeTypeList == null || readOrder.lockInfo.mRechargeTypeList.size() < 2) {
                return true;
            }

            VipOrderRechargeBean orderRechargeBean = readOrder.lockInfo.mRechargeTypeList.get(1);
            if (orderRechargeBean.isSelected()) {
                return true;
            }

            readOrder.lockInfo.resetRechargeTypeSelectedStatus();
            orderRechargeBean.setSelectedStatus(1);
            refreshFeeHtml(type);
        } else return false;
        return true;
    }

    /**
     * The color is saved before anything else, so it stays the default even if no highlight exists
     * yet.
     */
    private void setHighlightColor(int color, boolean isLongPress) {
        SPHelper.getInstance().setInt("HighlightColor", color);
        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }
        // If an existing highlight is being edited, the book, the layout, the idea list and the
        // page are all updated with the new color.
        if (highLight != null) {
            book.updateHighLight2(highLight, color);
            layoutCore.editHighlightItem(highLight.id, highLight.getType(), highLight.getType());
            ideaManager.updateHighLight(highLight);
            layoutCore.onRefreshPage(true);
        } else {
            // Otherwise a new note is created from the current selection. A negative id means it
            // already exists. The selection is cleared in both cases.
            long noteID = book.createNote(null, color);
            if (noteID < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
            clearHighLight();
        }
        // Only a long press sends the color event and adds feature task 16.
        if (isLongPress) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("color", String.valueOf(color));
            BEvent.event("ps_color", map);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    /**
     * True only while active, for a new book with flagH unset and no database record matching its
     * id and file. The database is queried even when the other conditions already fail.
     */
    private boolean isPendingBookAdd() {
        //只有当首次阅读的时候才需要判断 是否存加入书架
        BookItem bookItem = null;
        if (book != null && book.getBookItem() != null) {
            bookItem = DBAdapter.getInstance().queryBookIDWithoutPath(book.getBookItem().mBookID,
                    book.getBookItem().mFile);
        }
        boolean flag = activeFlag && (book != null) && book.isNewBook();

        return flag && !flagH && bookItem == null;
    }

    private final void onHighLightClick(int type) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        // Kept in the field so a later color change edits this highlight instead of creating a
        // note.
        highLight = DBAdapter.getInstance().queryHighLightByKeyID(type);
        if (highLight == null) return;

        // The menu is shown only when the page rectangle is known. It is anchored at the
        // rectangle's top-left and bottom-right corners.
        if (pageRect != null) {
            TwoPointF position = new TwoPointF();
            position.mPoint1 = new PointF(pageRect.left, pageRect.top);
            position.mPoint2 = new PointF(pageRect.right, pageRect.bottom);
            showHighlightMenu(position, true, true);
        }
    }


    private void refreshMenuEyeProtect() {
        AbsWindow awMenu = mControl.getMenuWindows();
        // instanceof is false for null, so only a WindowMenu_Bar is refreshed.
        if (awMenu != null && awMenu instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) awMenu).refreshEyeProtectImage();
        }
    }
}
