/*
 * Shows a bookshelf popup that recommends up to three books and lets the user add the checked
 * ones. loadAndShow or loadOldUserPopup read a stored time-window config, and showWithConfig
 * captures the current activity's decor view and starts requestRecommend. The HTTP callback parses
 * the response into a BookDownloadHandler and posts fillView to the main thread. fillView records
 * stats, builds the view, attaches it hidden to the decor view and calls display; show fades it
 * in, and dismiss fades it out before removal and clearView. popupView, decorView, showCode and
 * isOldUser are shared state set in that order.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.TaskBackupStore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.AnimImageView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import popup.PopupBase;

public class BookshelfRecommendWindow extends PopupBase {
    /**
     * Captured in showWithConfig before the request, then used by fillView to attach the popup and
     * by dismiss to remove it.
     */
    private ViewGroup decorView;

    /**
     * Non-null from inflation in fillView until clearView runs after the dismiss fade; isShowing,
     * isPopupShown, closeIfShowing and show all test it.
     */
    private View popupView;

    public static final String RUN_TIMES_KEY = "RunTimes" + Device.APP_UPDATE_VERSION;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SHOWN = 1;
    /** 首次显示 **/
    public static final int TYPE_FIRST = 1;
    /**
     * Bits at and above this shift carry the popup type, so code >> FLAG_SHIFT yields it; with bit
     * 30 set and bit 31 clear the result is 1, which equals TYPE_FIRST.
     */
    public static final int FLAG_SHIFT = 30;
    /**
     * Value written under OLD_USR_AND_FIRST_SHOW_KEY when an old-user popup is first shown.
     */
    public static final int OLD_USER_MARK = 3;//老用户标记

    public static final String OLD_USR_AND_FIRST_SHOW_KEY = "oldUsrAndFirstShow";

    public static final String ODUF_TAG = "oduf";
    private BookCityDismissListener dismissListener;
    private boolean isOldUser;//是否是老用户
    /**
     * Config code from showWithConfig; fillView adds the old-user flag to a copy, so this field
     * keeps the plain code.
     */
    private int showCode;
    /**
     * Set true once fillView reaches display and never reset here, so reloadIfShown can redisplay
     * later.
     */
    private boolean hasShown;//是否已展示过弹窗
    public BookshelfRecommendWindow(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * 读取策略中心配置，在有效期内请求并展示弹窗
     */
    public void loadAndShow() {
        // A null parse result means no config exists, and nothing is requested.
        JSONObject jo = RecommendStats.parseConfig(TaskBackupStore.getInstance().readData("10"));
        if (jo == null) {//策略中心为空
            return;
        }
        PopupTimeConfig config = new PopupTimeConfig();
        config.parse(jo);

        long currentTime = System.currentTimeMillis();
        // Both bounds are exclusive: at exactly startTime or endTime no branch runs.
        if (currentTime > config.startTime && currentTime < config.endTime) {//在到期时间内
            showWithConfig(jo,false);
        } else if (currentTime > config.endTime) {//已过期
            // Past the window the code is marked without any request or view.
            RecommendStats.markCode(config.code);
        } // else 未到展示时间,不做处理
    }

    /**
     * 读取老用户弹窗配置，在有效期内请求并展示弹窗
     */
    public void loadOldUserPopup() {
        String oldUserPopupGoodsConfig = TaskBackupStore.getInstance().readData("10oduf");
        JSONArray ja;
        try {
            ja = new JSONArray(oldUserPopupGoodsConfig);
            // An empty, missing or malformed stored string throws here and ends in the catch, so
            // no popup is shown.
            JSONObject jo = ja.getJSONObject(0);
            PopupTimeConfig config = new PopupTimeConfig();
            config.parse(jo);

            long currentTime = System.currentTimeMillis();
            if (currentTime > config.startTime && currentTime < config.endTime) {//在到期时间内
                showWithConfig(jo,true);
            } else if (currentTime > config.endTime) {//已过期
                // An expired old-user config is cleared, so later calls fall into the catch
                // instead of rechecking it.
                RecommendStats.clearConfig("10oduf");
            } // else 未到展示时间,不做处理
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWithConfig(JSONObject config,boolean isOldUser){
        // Without a current activity there is no decor view to attach to, so no request is made.
        if (APP.getCurrActivity() == null) return;
        decorView = (ViewGroup) APP.getCurrActivity().getWindow().getDecorView();

        // The config is parsed again here only to read its code.
        PopupTimeConfig config1 = new PopupTimeConfig();
        config1.parse(config);

        // isOldUser and showCode must be set before the request, because fillView reads them when
        // the response arrives.
        this.isOldUser = isOldUser;
        showCode = config1.code;
        requestRecommend(String.valueOf(config1.code));
    }

    private void runBookAction(JavascriptAction javascriptAction,BookDownloadHandler.RecommendBook recommendBook){
        // The flag keyed by the book id is stored before the action runs, so it is present
        // whatever the action does.
        SPCartoonStore.getInstance().setBoolean("sp_key_bk_wd_origin_" + recommendBook.id, true);
        javascriptAction.do_command(recommendBook.action);
    }


    /**
     * 请求推荐书籍
     */
    private void requestRecommend(String recommendId) {
        //接口入参处理
        String bookRecommendUrl = URL.appendURLParamNoSign(URL.URL_BOOKSHELF_SEND_BOOK);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", recommendId);
        params.put("usr", Account.getInstance().getUserName());
        // Signing happens after id and usr are added, so both are covered; adding params after
        // this line would leave them unsigned.
        BaseAccountHandler.signParams(params);

        //请求接口处理
        for (String key : params.keySet()) {
            // Each signed pair is appended as given, e.g. id 7 adds "&id=7" after the base URL.
            bookRecommendUrl += "&" + key + "=" + params.get(key);
        }
        final HttpChannel c = new HttpChannel();
        c.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object obj) {
                // Only event 5 with a non-null payload is handled; every other event is ignored
                // and no popup appears.
                if (event == 5) {
                    if (obj == null) return;
                    try {
                        String respStr = (String) obj;
                        JSONObject respJo = new JSONObject(respStr);
                        // A missing code yields -1 and, like any non-zero code, drops the response
                        // silently.
                        int code = respJo.optInt("code", -1);
                        if (code == 0) {
                            final BookDownloadHandler recommend = new BookDownloadHandler();
                            // A missing body makes the next line throw; the empty catch swallows
                            // it and nothing is shown.
                            JSONObject bodyJo = respJo.optJSONObject("body");
                            recommend.id = bodyJo.optString("id");
                            recommend.title = bodyJo.optString("title");
                            recommend.desc = bodyJo.optString("desc");
                            JSONArray recommendArray = bodyJo.optJSONArray("books");
                            // Without a books array, recommend.books stays null and fillView
                            // returns before recording anything.
                            if (recommendArray != null) {
                                recommend.books = new ArrayList<>();
                                for (int i = 0; i < recommendArray.length(); i++) {
                                    BookDownloadHandler.RecommendBook b = new BookDownloadHandler.RecommendBook();
                                    JSONObject jo = recommendArray.optJSONObject(i);
                                    b.id = jo.optString("id", "");
                                    b.name = jo.optString("name");
                                    b.cover = jo.optString("cover");
                                    b.action = jo.optString("action");
                                    recommend.books.add(b);
                                }
                            }
                            // Parsing runs in the HTTP callback; view work is posted to the main
                            // thread.
                            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillView(recommend);
                                }
                            });
                        }
                    } catch (Exception e) {

                    }

                }

            }


        });
        c.getUrlString(bookRecommendUrl);
    }

    @Override
    public int getPriority() {
        return 5;
    }

    public void setDismissListener(BookCityDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Runs after the popup is removed: drops the view, fires the dismiss listener at most once by
     * unregistering it, and clears the showing window on the icon drawable.
     */
    private void clearView() {
        popupView = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
            setDismissListener(null);
        }
        DownloadIconDrawable.getInstance().setShowingWindow(null);
    }

    private void fillView(final BookDownloadHandler recommend) {
        // Null books return before any stats or flags are written.
        if (recommend == null || recommend.books == null) return;
        // The show time is recorded even if the book list turns out empty below.
        SPHelperTemp.getInstance().setString("window_showed_time", "" + Util.getCurrDate());

        int showCodeTemp = showCode;
        if (isOldUser){
            // 0x40000000 equals 1 << FLAG_SHIFT, which makes the type check below pick the
            // first-show branch.
            showCodeTemp |= 0x40000000;//标记为老用户弹窗
        }

        // Example: showCode 7 for an old user becomes 0x40000007, and >> 30 gives 1, so the
        // old-user config is cleared and pop04 is sent; for a new user 7 >> 30 gives 0, so pop05
        // is logged and 7 is marked.
        if (showCodeTemp >> FLAG_SHIFT == TYPE_FIRST) {
            SPHelperTemp.getInstance().setInt(OLD_USR_AND_FIRST_SHOW_KEY, OLD_USER_MARK);
            RecommendStats.clearConfig("10oduf");
            BEvent.event("pop04", "1");
        } else {
            RecommendStats.event("pop05", showCodeTemp);
            RecommendStats.markCode(showCodeTemp);
        }
        // With an empty list the stats above are already recorded but no view is built.
        if (recommend.books.size() <= 0) return;
        popupView = View.inflate(APP.getAppContext(), R.layout.bookshelf_add_book, null);
        // A click listener makes the root clickable, so taps on the popup background are consumed
        // instead of reaching views behind it.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView titleTv = popupView.findViewById(R.id.add_book_title);
        TextView seTv = popupView.findViewById(R.id.add_book_se_text);
        if (!TextUtils.isEmpty(recommend.title)) {
            titleTv.setText(recommend.title);
        }
        if (!TextUtils.isEmpty(recommend.desc)) {
            seTv.setText(recommend.desc);
        }
        TextView nameTv1 = popupView.findViewById(R.id.left_book_name);
        TextView nameTv2 = popupView.findViewById(R.id.middle_book_name);
        TextView nameTv3 = popupView.findViewById(R.id.right_book_name);


        final AnimImageView coverIv1 = popupView.findViewById(R.id.left_image_view);
        final AnimImageView coverIv2 = popupView.findViewById(R.id.middle_image_view);
        final AnimImageView coverIv3 = popupView.findViewById(R.id.right_image_view);

        coverIv1.setAnimEnabled(true);
        coverIv1.setScaleEnabled(true);
        coverIv1.setAspectRatio(1.3333334F);
        coverIv2.setAnimEnabled(true);
        coverIv2.setScaleEnabled(true);
        coverIv2.setAspectRatio(1.3333334F);
        coverIv3.setAnimEnabled(true);
        coverIv3.setScaleEnabled(true);
        coverIv3.setAspectRatio(1.3333334F);

        final View addBtn = popupView.findViewById(R.id.cloud_btn_know);


        final View bookContainer1 = popupView.findViewById(R.id.left_book_container);
        final View bookContainer2 = popupView.findViewById(R.id.middle_book_container);
        final View bookContainer3 = popupView.findViewById(R.id.right_book_container);

        final ImageView checkIv1 = popupView.findViewById(R.id.left_check_image);
        final ImageView checkIv2 = popupView.findViewById(R.id.middle_check_image);
        final ImageView checkIv3 = popupView.findViewById(R.id.right_check_image);

        // Maps the tapped container to its check icon, flips that icon's Boolean tag, then enables
        // the add button's look if any of the three tags is true.
        final View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView checkIv = checkIv1;
                int i = v.getId();
                if (i == R.id.left_book_container) {
                    checkIv = checkIv1;
                } else if (i == R.id.middle_book_container) {
                    checkIv = checkIv2;
                } else if (i == R.id.right_book_container) {
                    checkIv = checkIv3;
                }
                if (checkIv.getTag() != null && (boolean) checkIv.getTag()) {
                    checkIv.setImageResource(R.drawable.bookshelf_edit_selected);
                    checkIv.setTag(false);
                } else {
                    checkIv.setImageResource(R.drawable.bookshelf_edit_unselected);
                    checkIv.setTag(true);
                }
                // These casts need all three tags set, which happens below before any container
                // gets this listener.
                boolean boo1 = (boolean) checkIv1.getTag();
                boolean boo2 = (boolean) checkIv2.getTag();
                boolean boo3 = (boolean) checkIv3.getTag();
                if (boo1 || boo2 || boo3) {
                    addBtn.setBackgroundResource(R.drawable.bg_shape_ring_blue_selector);
                } else {
                    addBtn.setBackgroundResource(R.drawable.bg_shape_ring_cannot_click);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };


        // Slot two and three tags start false and turn true only when their book exists, so the
        // add button never acts on a missing book.
        checkIv1.setTag(true);
        checkIv2.setTag(false);
        checkIv3.setTag(false);
        bookContainer1.setOnClickListener(checkListener);

        // Slot one is always filled because the list was checked to be non-empty.
        final String name1 = recommend.books.get(0).name;
        nameTv1.setText(name1);
        final String coverUrl1 = recommend.books.get(0).cover;
        if (!TextUtils.isEmpty(coverUrl1)) {
            final String path = FileDownloadConfig.getDownloadFullIconPath(coverUrl1);
            VolleyLoader.getInstance().get(coverUrl1, path, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isCache) {
                    // A recycled bitmap is skipped; load errors leave the cover as it was.
                    if (!BitmapUtil.isRecycled(response.mBitmap)) {
                        coverIv1.setBitmap(response.mBitmap, true);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            });
        }
        // The second slot is made visible and clickable only when at least two books arrived.
        if (recommend.books.size() > 1) {
            checkIv2.setTag(true);
            bookContainer2.setOnClickListener(checkListener);
            bookContainer2.setVisibility(View.VISIBLE);
            final String name2 = recommend.books.get(1).name;
            nameTv2.setText(name2);
            final String coverUrl2 = recommend.books.get(1).cover;
            if (!TextUtils.isEmpty(coverUrl2)) {
                String path = FileDownloadConfig.getDownloadFullIconPath(coverUrl2);
                VolleyLoader.getInstance().get(coverUrl2, path, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isCache) {
                        if (!BitmapUtil.isRecycled(response.mBitmap)) {
                            coverIv2.setBitmap(response.mBitmap, true);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }
                });
            }
        }
        // Same as above for the third slot, needing at least three books.
        if (recommend.books.size() > 2) {
            checkIv3.setTag(true);
            bookContainer3.setOnClickListener(checkListener);
            bookContainer3.setVisibility(View.VISIBLE);
            final String name3 = recommend.books.get(2).name;
            nameTv3.setText(name3);
            final String coverUrl3 = recommend.books.get(2).cover;
            if (!TextUtils.isEmpty(coverUrl3)) {
                String path = FileDownloadConfig.getDownloadFullIconPath(coverUrl3);
                VolleyLoader.getInstance().get(coverUrl3, path, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isCache) {
                        if (!BitmapUtil.isRecycled(response.mBitmap)) {
                            coverIv3.setBitmap(response.mBitmap, true);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }
                });
            }
        }
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the quick-click window are tracked but do nothing else.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                boolean boo1 = (boolean) checkIv1.getTag();
                boolean boo2 = (boolean) checkIv2.getTag();
                boolean boo3 = (boolean) checkIv3.getTag();
                // If no tag is true the popup stays open and only the click is tracked.
                if (boo1 || boo2 || boo3) {
                    int netType = Device.getNetType();
                    // With no network (-1) a toast appears and no action runs; the popup stays
                    // open.
                    if (netType == -1) {
                        APP.showToast(R.string.online_net_error_tip);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    JavascriptAction javascriptAction = new JavascriptAction();
                    // Size checks keep the get calls in range even though tags of missing slots
                    // are already false.
                    if (recommend.books.size() > 0 && boo1) {
                        runBookAction(javascriptAction, recommend.books.get(0));
                    }
                    if (recommend.books.size() > 1 && boo2) {
                        runBookAction(javascriptAction, recommend.books.get(1));
                    }
                    if (recommend.books.size() > 2 && boo3) {
                        runBookAction(javascriptAction, recommend.books.get(2));
                    }
                    // The popup is hidden before the click event is logged.
                    hide();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("page_type", "bookshelf");
                    map.put("cli_res_type", "join_bookshelf");
                    map.put("block_type", "window");
                    map.put("block_name", "\u4e66\u67b6\u63a8\u8350\u4e66\u7c4d\u5f39\u7a97");
                    BEvent.clickEvent(map, true, null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        View closeBtn = popupView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                hide();
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page_type", "bookshelf");
                map.put("cli_res_type", "close");
                map.put("block_type", "window");
                map.put("block_name", "\u4e66\u67b6\u63a8\u8350\u4e66\u7c4d\u5f39\u7a97");
                BEvent.clickEvent(map, true, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Attached as GONE and revealed by show with a fade; if decorView is null the view is
        // never attached but display is still called.
        popupView.setVisibility(View.GONE);
        if (decorView != null) {
            decorView.addView(popupView);
        }
        hasShown = true;
        display();
    }

    @Override
    public void display() {
        // During the quick-click window display is skipped; hasShown is already true, so
        // reloadIfShown can try again.
        if (Util.inQuickClick()) {
            return;
        }

        super.display();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        // Nothing to fade if the view was never attached or was already removed.
        if (decorView == null || popupView == null || popupView.getParent() == null) return;
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        // Fill-after keeps the view at alpha 0 between the end of the fade and its removal.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the main handler rather than done inside the animation
                // callback.
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(popupView);
                        // clearView nulls popupView, so later show or reloadIfShown calls find no
                        // view and do nothing.
                        clearView();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(200);
        popupView.startAnimation(animation);
    }

    @Override
    public boolean isShowing() {
        // isShown also needs the view and its ancestors visible and attached, so a GONE popup
        // counts as not showing.
        return popupView != null && popupView.isShown();
    }
    public boolean isPopupShown(){
        return popupView != null && popupView.isShown();
    }

    public boolean closeIfShowing() {
        if (popupView != null && popupView.isShown()) {
            // Returns true even when the quick-click guard skips hide, so the caller treats the
            // popup as handled.
            if (Util.inQuickClick()) return true;
            hide();
            return true;
        }
        return false;
    }

    /**
     * 弹窗已创建过时再次展示
     */
    public void reloadIfShown() {
        // Only after fillView has displayed once; once dismiss has cleared the view, show finds
        // nothing.
        if (hasShown) {
            display();
        }
    }

    @Override
    public boolean canDismissByBack() {
        return true;
    }

    @Override
    public void show() {
        // After dismiss popupView is null, so neither the fade nor the exposure event happens.
        if (popupView != null){
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            popupView.startAnimation(animation);
            // The fade starts first and the view becomes visible; each call sends another exposure
            // event.
            popupView.setVisibility(View.VISIBLE);
            Map<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "bookshelf");
            map.put("cli_res_type", "expose");
            map.put("block_type", "window");
            map.put("block_name", "\u4e66\u67b6\u63a8\u8350\u4e66\u7c4d\u5f39\u7a97");
            BEvent.showEvent(map, true, null);
        }
    }
}
