/*
 * Base class for bookshelf fragments. Subclasses report whether books exist and bind shelf items,
 * while this class supplies default layout switches, navigation to Wi-Fi transfer, local books and
 * the main tabs, and sensors tracking for page enter, page leave and book clicks. handleMessage
 * may show a rating dialog before falling back to the parent handler. onDestroy unregisters
 * voiceCallback from the shared VoicePlayer, so any observer stored there is removed when the
 * fragment is destroyed.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.ui.GuideDialogBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.media.WeightedPlayerObserver;

import org.json.JSONObject;

import app.lifecycle.ScrollStateListener;
import app.bookshelf.listener.ShelfConfirmListener;
import app.signin.SignInfo;

public abstract class BaseShelfFragment<P extends FragmentPresenter> extends BaseFragment<P> {

    protected ScrollStateListener shelfCallback;
    /**
     * Only read in this class, by onDestroy, which removes it from VoicePlayer; it is assigned
     * elsewhere.
     */
    protected WeightedPlayerObserver voiceCallback;

    protected BookShelfBook shelfItem = null;

    public abstract boolean hasBooks();

    public abstract void bindItem(ShelfMode bookBean, BookImageView itemView, ShelfConfirmListener shelfConfirmListener);

    public void onShelfModeChanged(int mode) {
        // 空实现
    }

    /**
     * 设置书架回调
     */
    public void setShelfCallback(ScrollStateListener callback) {
        shelfCallback = callback;
    }

    public boolean shouldHideHeader() {
        return false;
    }

    public boolean supportsDrag() {
        return true;
    }

    public boolean isRecyclerMode() {
        // Reads the stored display-type flag, and a device that never wrote the key gets true, so
        // recycler mode is the default.
        return SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true);
    }

    public void openWifiSend() {
        Intent it = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(it);
        // Applies the slide transition right after startActivity so that it affects the launch
        // just made.
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public void openLocalBooks() {
        getCoverFragmentManager().startFragment(new LocalBookFragment());
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean res = false;
        // 满足条件时弹出评分框，未弹出则交给父类处理
        if (msg.what == 455 && GuideDialogBase.shouldShowEvaluation((Long) msg.obj)) {
            // Counts as handled only when the dialog call returns a non-null result.
            res = MineRely.showEvaluationDialog(false, "书架") != null;
        }
        // Short-circuit: when the dialog was shown the parent handler is skipped, and otherwise
        // the message always reaches super.
        return res || super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the base teardown first and then detaches the voice observer.
        VoicePlayer.getInstance().removeObserver(voiceCallback);
    }

    public void onSignEvent(SignInfo eventInfo) {
        com.torbedor.iReader.sign.SignManager.getInstance().handleSignEvent(eventInfo.signData);
    }

    /**
     * 埋点-进入书架页
     */
    protected void trackPageEnter() {
        // JSON and tracking failures are swallowed, so a failed event is simply not sent and the
        // fragment carries on.
        try {
            JSONObject propertiesJson = new JSONObject();
            propertiesJson.put("position", "书架");
            MineRely.sensorsTrack("enter_Page", propertiesJson);
        } catch (Exception e) {
        }
    }

    /**
     * 埋点-离开书架页
     */
    protected void trackPageLeave() {
        try {
            // mResumeTime is set outside this class. For example, resumed at 1,000 ms and leaving
            // at 4,500 ms gives stay_time 3,500, and if the clock moved backward the negative
            // result is clamped to 0.
            long stayTime = System.currentTimeMillis() - mResumeTime;
            if (stayTime <= 0) {
                stayTime = 0;
            }
            JSONObject propertiesJson = new JSONObject();
            propertiesJson.put("stay_time", stayTime);
            MineRely.sensorsTrack("leave_Page", propertiesJson);
        } catch (Exception e) {
        }
    }

    /**
     * 埋点-点击书籍
     */
    protected void trackItemClick(BookEvent event) {
        try {
            JSONObject propertiesJson = new JSONObject();
            propertiesJson.put("item_type", "book");
            propertiesJson.put("item_id", event.getItemId());
            propertiesJson.put("content_number", event.getPosNumber());
            propertiesJson.put("content_style", event.getContentStyle());
            propertiesJson.put("position", event.getShowLocation());
            propertiesJson.put("book_source", event.getBookSource());
            MineRely.sensorsTrack("click_Item", propertiesJson);
        } catch (Exception e) {
        }
    }

    public void switchToShelfTab() {
        // Assumes the fragment at index 0 of the cover manager is a MainTabFragment, otherwise the
        // cast throws.
        MainTabFragment mainTabFragment = (MainTabFragment) getCoverFragmentManager()
                .getFragmentByIndex(0);
        mainTabFragment.selectTab(1);
    }

    public void switchToBookstoreTab() {
        MainTabFragment mainTabFragment = (MainTabFragment) getCoverFragmentManager()
                .getFragmentByIndex(0);
        mainTabFragment.selectTab(2);
    }

    public void onShelfRefresh() {
    }

    public boolean canEdit() {
        return false;
    }

}
