/*
 * Shows a collapsible app-bar card on the bookshelf with up to two book covers and the title,
 * category and description of a recommended list, plus today's reading time and a sign button.
 * updateDigest stores the SignInfo and refresh re-binds it; both paths end in refreshReadTime,
 * which reads minutes from SignManager. bindBook stores the item that onClick later checks. With
 * no item it fills fixed placeholder content; with one it loads covers from the memory cache or
 * asynchronously. Clicks on the cover area open a plugin page, and clicks on the sign area go to
 * the SignClickListener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.vellelor.iReaderFree.R;
import com.google.android.material.appbar.AppBarLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.bean.BookDownloadHandler;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import app.signin.SignInfo;

import org.json.JSONObject;

/**
 * Must sit inside a CoordinatorLayout, because initView gives the bar
 * CoordinatorLayout.LayoutParams.
 */
public class ShelfTopBar extends AppBarLayout implements View.OnClickListener {

    private MultiShapeView firstCover;
    private MultiShapeView secondCover;
    private TextView titleView;
    private TextView categoryView;
    private TextView descView;
    private TextView timeView;
    private TextView timeBtnView;
    private View timeBtnBgView;
    /**
     * Receives sign-area clicks; while null, those clicks are only tracked.
     */
    private SignClickListener signClickListener;

    /**
     * Called with the current button text, or with a fixed fallback label when no SignInfo has
     * been stored yet.
     */
    public interface SignClickListener {
        void onSignClick(String tips);
    }

    /**
     * Last SignInfo passed to updateDigest; refresh and onClick read it, and it stays null until
     * the first update.
     */
    private SignInfo signInfo;
    /**
     * Book last passed to bindBook; null means placeholder content is shown and a cover click only
     * produces a toast.
     */
    private BookDownloadHandler bookItem;

    public ShelfTopBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShelfTopBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Sends a click event with a fixed item type and position through the page-checked tracker;
     * item only decides whether anything is sent, and any JSON or tracking exception is logged
     * rather than thrown.
     */
    private void trackItemClick(BookDownloadHandler item, String clickType) {
        if (item == null) return;
        try {
            JSONObject paramDict = new JSONObject();
            paramDict.put("item_type", "button");
            paramDict.put("position", "专属书单");
            SensorsDataHelper.trackWithPageCheck(clickType, paramDict);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void initView(Context context) {
        // Inflates the layout directly into this bar, so getChildAt(0) in setScrollEnabled refers
        // to the first view this layout adds.
        inflate(context, R.layout.shelf_hor_bar_layout, this);

        CoordinatorLayout.LayoutParams coverLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(coverLayoutParams);

        // No stroke, zero radius and color 0 give a transparent bar, so only the rounded white
        // content card below is visible.
        setBackground(Util.getShapeRoundBg(0, 0, 0f, 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero target elevation removes the app-bar shadow; the call needs Lollipop or later,
            // hence the version guard.
            setTargetElevation(0);
        }

        // The content card gets a white background with 6dp corners.
        findViewById(R.id.Id_shelf_top_content).setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(6), Color.WHITE));

        firstCover = findViewById(R.id.Id_shelf_top_first_cover);
        secondCover = findViewById(R.id.Id_shelf_top_second_cover);
        titleView = findViewById(R.id.Id_shelf_top_title);
        categoryView = findViewById(R.id.Id_shelf_top_category);
        descView = findViewById(R.id.Id_shelf_top_desc);

        timeView = findViewById(R.id.Id_shelf_top_time);
        timeBtnView = findViewById(R.id.Id_shelf_top_time_btn);
        timeBtnBgView = findViewById(R.id.Id_shelf_top_time_btn_bg);

        // Only this region and the sign region below listen for clicks; onClick branches on their
        // ids.
        findViewById(R.id.Id_cover_space).setOnClickListener(this);
        // Translucent rounded pill with a 12dp radius behind the time button.
        timeBtnBgView.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0x0d333333));
        findViewById(R.id.Id_sign_space).setOnClickListener(this);

        // Both covers show the default bitmap until a real cover is set; the second cover starts
        // hidden and only bindBook with a second URL reveals it.
        Bitmap defBmp = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
        firstCover.setImageDefault(defBmp);
        secondCover.setImageDefault(defBmp);
        secondCover.setVisibility(INVISIBLE);

        // Outside the default app mode the button shows its text without compound drawables.
        if (!AppModeConfig.isDefaultMode()) {
            timeBtnView.setCompoundDrawables(null, null, null, null);
        }

    }


    /**
     * Null is ignored, so the previous button text stays; otherwise the label is set and the
     * reading time recomputed.
     */
    private void bindDigest(SignInfo o) {
        if (o == null) return;
        timeBtnView.setText(o.buttonName);
        refreshReadTime();
    }

    private void setBarAlpha(float alpha) {
        setAlpha(alpha);
    }

    /**
     * Re-applies the stored SignInfo; before any updateDigest call it does nothing, not even
     * refresh the reading time.
     */
    public void refresh() {
        bindDigest(signInfo);
    }

    public void updateDigest(SignInfo o) {
        this.signInfo = o;
        bindDigest(o);
    }

    /**
     * A null book stands for no list available: fixed covers from the local cover directory and
     * fixed texts fill the card.
     */
    public void bindBook(BookDownloadHandler book) {
        this.bookItem = book;
        if (book == null) {
            // 默认书单
            firstCover.setCover(PATH.getCoverDir() + "12058357.webp");
            secondCover.setCover(PATH.getCoverDir() + "12321351.webp");
            titleView.setText("一胞三胎，总裁爹爹超凶猛");
            categoryView.setText("都市");
            descView.setText("128.6万");
        } else {
            titleView.setText(book.title);
            categoryView.setText(book.category);
            descView.setText(book.desc);

            // A cover is looked up in the memory cache by a hash of its URL; on a miss, the same
            // hash serves as the cache key for the async load.
            String firstCoverUrl = book.coverUrl;
            String firstCoverMD5 = FileDownloadConfig.getDownloadFullIconPathHashCode(firstCoverUrl);
            Bitmap firstBitmap = VolleyLoader.getInstance().getCachedBitmap(firstCoverMD5);
            if (BitmapUtil.isBitmapEmpty(firstBitmap)) {
                VolleyLoader.getInstance().get(firstCoverUrl, firstCoverMD5, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isCache) {
                        // Empty bitmaps are dropped, and a response is applied only when its cache
                        // key equals the key requested for this cover.
                        if (BitmapUtil.isBitmapEmpty(response.mBitmap)) return;
                        if (response.mCacheKey.equals(firstCoverMD5)) {
                            firstCover.setImageBitmap(response.mBitmap);
                        }
                    }
                });
            } else {
                // A cache hit is shown at once, with no network request.
                firstCover.setImageBitmap(firstBitmap);
            }

            String secondCoverUrl = book.secondCoverUrl;
            // An empty second URL hides the second cover, so a book with a single cover shows only
            // the first.
            if (!TextUtils.isEmpty(secondCoverUrl)) {
                secondCover.setVisibility(VISIBLE);
                String secondCoverMD5 = FileDownloadConfig.getDownloadFullIconPathHashCode(secondCoverUrl);
                Bitmap secondBitmap = VolleyLoader.getInstance().getCachedBitmap(secondCoverMD5);
                if (BitmapUtil.isBitmapEmpty(secondBitmap)) {
                    VolleyLoader.getInstance().get(secondCoverUrl, secondCoverMD5, new ImageListener() {
                        @Override
                        public void onErrorResponse(ErrorVolley error) {

                        }

                        @Override
                        public void onResponse(ImageContainer response, boolean isCache) {
                            if (BitmapUtil.isBitmapEmpty(response.mBitmap)) return;
                            if (response.mCacheKey.equals(secondCoverMD5)) {
                                secondCover.setImageBitmap(response.mBitmap);
                            }
                        }
                    });
                } else {
                    secondCover.setImageBitmap(secondBitmap);
                }
            } else {
                secondCover.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Disabled dims the bar to 35% opacity and makes it non-clickable; enabled restores full
     * opacity and clickability.
     */
    public void setEnableState(boolean enable) {
        if (enable) {
            setBarAlpha(1f);
            setClickable(true);
        } else {
            setBarAlpha(0.35f);
            setClickable(false);
        }
    }

    /**
     * 设置书籍是否可上下滚动
     *
     * @param isScroll 是否可上下滚动
     */
    public void setScrollEnabled(boolean isScroll) {
        // Scroll flags live on the first child's AppBarLayout.LayoutParams: SCROLL lets that child
        // scroll away with the content, and 0 keeps it pinned.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) getChildAt(0).getLayoutParams();
        if (isScroll) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            getChildAt(0).setLayoutParams(params);
        } else {
            // When scrolling is turned off, the flag is cleared and the params are reapplied.
            params.setScrollFlags(0);
            getChildAt(0).setLayoutParams(params);
        }
    }

    public void setSignClickListener(SignClickListener l) {
        signClickListener = l;
    }

    /**
     * Today's minutes appear only when logged in and SignManager returns something other than -1;
     * for example, 25 becomes 25 followed by the minute label. Being logged out and a -1 result
     * both show the error string.
     */
    public void refreshReadTime() {
        if (PluginRely.isLoginSuccess()) {
            int readTime = SignManager.getInstance().getTodayReadMinutes();
            if (readTime == -1) {
                timeView.setText(APP.getString(R.string.shelf_digest_readtime_error));
            } else {
                timeView.setText(readTime + "分钟");
            }
        } else {
            timeView.setText(APP.getString(R.string.shelf_digest_readtime_error));
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A null view is still passed to the tracker before returning, so every exit path reports
        // the click.
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.Id_cover_space) {
            // With no book bound, the toast depends on the network: offline shows the retry tip,
            // online a fixed notice.
            if (bookItem == null) {
                if (NetUtil2.isNetworkUnavailable()) {
                    APP.showToast(R.string.net_error_retry_tips);
                } else {
                    APP.showToast("暂无新的专属书单，阅读一会儿或者去书城逛逛吧");
                }
            } else {
                // A bound book records the click, then routes to the list page in the current
                // activity.
                trackItemClick(bookItem, "click_item");
                PageRouter.startPage(APP.getCurrActivity(), "plugin://pluginwebdiff_bookstore/ShelfAlbumFragment", null);
            }
        } else if (v.getId() == R.id.Id_sign_space) {
            if (signClickListener != null) {
                // Falls back to a fixed label when no SignInfo has arrived yet.
                signClickListener.onSignClick(signInfo != null? signInfo.buttonName : "去赚钱");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
