/*
 * Shows an image gallery from the layout core in one of two modes: as an inline pager laid over
 * its source rectangle on the reading page, or as a full-screen pager of pinch-zoom views with a
 * caption bar. show fetches the gallery info for a gallery index, inflates the pager layout, binds
 * the caption views in full-screen mode and adds the layout to the activity. hide detaches the
 * layout and resets the opened and first-show state, so show can run again. The inner adapter
 * builds one view per image path and sets each view's id to its position; getImageViewAt relies on
 * that id to find a page. Page changes update pageIndex, the indicator, the captions and the
 * layout core's stored position for the gallery.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIGalleryImageInfo;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GalleryManager implements View.OnClickListener {

    private GalleryRelativeLayout galleryLayout;
    public static final int MODE_INLINE = 1;// 阅读界面内嵌
    public static final int MODE_FULLSCREEN = 2;// 全屏
    /**
     * Set in show and cleared in hide only when the layout was attached; several methods test it
     * for null to tell whether a gallery is on screen.
     */
    private ViewPager pager;
    private Activity_BookBrowser_TXT activity;
    /**
     * While true, show returns early for the same gallery index, so hide must run before the
     * gallery can be reopened in another mode.
     */
    private boolean opened;// 标志着层是否打开
    private int mode = MODE_INLINE;
    /**
     * Zero-based, and also the view id of the current page, because instantiateItem sets each
     * view's id to its position.
     */
    private int pageIndex = 0;// 当前画廊显示的是那一张图片
    private int galleryIndex; // 画廊的索引
    /**
     * Inline mode sizes and places the whole layout from this rectangle; full-screen views use it
     * as their starting frame, centre and initial scale.
     */
    private Rect sourceRect;
    private JNIGalleryImageInfo galleryInfo;
    private LayoutCore layoutCore;
    private int pageCount;
    private boolean animateOnShow = true;
    /**
     * True until the first full-screen page view is built, so only that view gets the opening
     * animation; hide sets it back to true.
     */
    private boolean firstShow = true;
    private Bitmap frameBitmap;// 黑色框背景图
    private View bottomBar;
    private TextView bottomTitle;
    private TextView bottomContent;
    private TextView bottomIndex;
    private TextView bottomCount;
    private ScrollView bottomScroll;
    private long lastClickTime = 0;// 上次点击的时间

    /**
     * The activity receives the gallery layout as extra content, and the layout core supplies
     * gallery info, image streams and page refreshes.
     */
    public GalleryManager(Activity_BookBrowser_TXT activity, LayoutCore layoutCore ) {
        this.activity = activity;
        this.layoutCore = layoutCore;
    }

    /**
     * 隐藏ViewPager中的图片
     */
    private void dismissCurrentImage() {
        // Returns quietly when the current page is not a PinchImageView or is not shown, for
        // example in inline mode.
        PinchImageView current = getCurrentImageView();
        if (current != null && current.isShown()) {
            // 隐藏viewPager中的图片
            current.dismiss();
        }
    }


    /**
     * 更新画廊底部信息
     *
     * @param current
     */
    @SuppressLint("SetTextI18n")
    private void updateBottomBar(int current) {
        // The caption views are bound only in full-screen mode, so inline mode or a call before
        // bindBottomViews stops here.
        if (mode != MODE_FULLSCREEN || bottomBar == null || galleryInfo == null) {
            return;
        }
        // 设置底部的流程和进度
        PinchImageView imageView = getImageViewAt(current);
        if (imageView != null) {
            // The bar is shown only while the image is at its starting scale; a zoomed image hides
            // it.
            if (imageView.mScaleAdjust == imageView.mStartingScale) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }
        // The index is shown one-based: position 2 of 5 images reads "3 / 5".
        bottomIndex.setText(String.valueOf(current + 1));
        bottomCount.setText(" / " + galleryInfo.getGalleryImages().size());
        // Captions are read at pageIndex rather than at current; every caller in this class passes
        // pageIndex, so the two agree.
        String title = galleryInfo.getGalleryMainTitles().get(pageIndex);
        String description = galleryInfo.getGallerySubTitles().get(pageIndex);
        // When the read config's language flag is set, both strings pass through the core
        // conversion with mode 1 before they are shown.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            title = core.convertStrFanJian(title, 1);
            description = core.convertStrFanJian(description, 1);
        }
        // 设置是否显示title栏
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
            bottomTitle.setVisibility(View.GONE);
        } else {
            bottomTitle.setVisibility(View.VISIBLE);
            bottomTitle.setText(title);
        }
        // 判断是否显示
        if (TextUtils.isEmpty(description)) {
            bottomScroll.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(title)) {
                bottomScroll.setVisibility(View.VISIBLE);
                bottomContent.setText(title);
            }
        } else {
            bottomScroll.setVisibility(View.VISIBLE);
            bottomContent.setText(description);
        }
    }

    private void bindClickListener(View v, final int index) {
        // Only inline pages get this listener. A tap reopens the same gallery full screen at the
        // tapped page, and hide must come first because show ignores calls while opened.
        if (mode == MODE_INLINE) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    hide();
                    show(sourceRect, MODE_FULLSCREEN, index, galleryIndex, true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * A result of 1 means no reduction, and a limit of 0 means no limit. The first guess divides
     * the shorter side by its own limit, then the size grows until pixels divided by size squared
     * fit in maxWidth times maxHeight. Example: a 2000x1000 image with limits 500x400 gives
     * round(1000/400) = 3, and 2,000,000/9 ≈ 222,222 is still above 200,000, so the result becomes
     * 4 (125,000).
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (maxHeight != 0 && maxWidth != 0 && (height > maxHeight || width > maxWidth)) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) maxHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) maxWidth);
            }
            float totalPixels = width * height;
            float totalReqPixelsCap = maxWidth * maxHeight;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Used for inline pages. A bounds-only pass picks a sample size that fits sourceRect, or none
     * when sourceRect is null. The same stream is then rewound for the real decode, skipped when
     * the cache already holds a usable bitmap for the path and size.
     */
    private Bitmap loadSampledBitmap(String imgpath) {

        InputStream is = null;
        try {
            is = layoutCore.createResStream(imgpath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryReplace.decodeStream(is,null,options);

        // A bounds pass with no width or height means the data could not be read as an image, so
        // the stream is closed and null is returned.
        if (options.outWidth < 1 || options.outHeight < 1) {
            FILE.close(is);
            return null;
        }

        options.inSampleSize = calculateInSampleSize(options, sourceRect == null ? 0 : sourceRect.width(),
                sourceRect == null ? 0 : sourceRect.height());
        options.inJustDecodeBounds = false;

        // The bounds pass consumed the stream, so it is rewound to the start; a failed reset is
        // only printed and decoding still goes ahead.
        if (is != null) {
            try {
                is.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The key includes the sample size, so the same image loaded at another size is decoded
        // separately.
        String key = buildCacheKey(imgpath, options.inSampleSize);
        Bitmap bitmap = VolleyLoader.getInstance().get(key, 0, 0);
        if (BitmapUtil.isBitmapUnusable(bitmap)) {
            bitmap = BitmapUtil.decodeStreamSampled(is, options);
        }
        FILE.close(is);

        VolleyLoader.getInstance().addCache(key, bitmap);
        if (null == bitmap)
            return null;
        else
            return bitmap;
    }

    /**
     * 全屏时的图片加载
     *
     * @param imgpath
     * @return
     */
    private Bitmap loadScreenSizedBitmap(String imgpath) {
        // Used for full-screen pages. The screen-based sample size is an upper bound for retries,
        // not the first try: decoding starts at size 1 and grows by one while the result is
        // unusable. Example: a limit of 3 tries sizes 1, 2 and 3, then stops with whatever it has.
        InputStream is = null;
        try {
            is = layoutCore.createResStream(imgpath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryReplace.decodeStream(is,null,options);
        if (options.outWidth < 1 || options.outHeight < 1) {
            FILE.close(is);
            return null;
        }
        DisplayMetrics metrics = APP.getAppContext().getResources().getDisplayMetrics();
        int maxWidth = metrics.widthPixels;
        int maxHeight = metrics.heightPixels;
        int sampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        // The size is reset to 1 before the key is built, so the key always ends in "_1" whichever
        // size finally decodes.
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        String keyBitmap = buildCacheKey(imgpath, options.inSampleSize);
        bitmap = VolleyLoader.getInstance().get(keyBitmap, 0, 0);
        int rez = 1;
        // 解码失败时逐步增大采样率重试
        while (BitmapUtil.isBitmapUnusable(bitmap) && rez <= sampleSize) {
            options.inSampleSize = rez++;
            try {
                is.reset();
                bitmap = BitmapFactoryReplace.decodeStream(is, null, options);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
        FILE.close(is);
        // Only a usable bitmap is cached; a null or recycled result returns null.
        if (!BitmapUtil.isBitmapUnusable(bitmap)) {
            VolleyLoader.getInstance().addCache(keyBitmap, bitmap);
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    /**
     * Example: path "img/a.png" with sample size 2 gives the key "img/a.png_2".
     */
    private String buildCacheKey(String imgpath, int sampleSize) {
        if (!TextUtils.isEmpty(imgpath)) {
            return imgpath + "_" + sampleSize;
        }
        return "";
    }

    /**
     * Must run after mode and pageIndex are set in show, since it checks the mode and fills the
     * captions for the starting page.
     */
    private void bindBottomViews(View layoutview) {
        if (mode != MODE_FULLSCREEN) {
            return;
        }
        // 底部栏
        bottomBar = layoutview.findViewById(R.id.gallery_bottom_ll);
        // 标题
        bottomTitle = (TextView) layoutview.findViewById(R.id.gallery_bottom_title);
        // 内容
        bottomContent = (TextView) layoutview.findViewById(R.id.gallery_bottom_content);
        // 流程
        bottomIndex = (TextView) layoutview.findViewById(R.id.gallery_bottom_index);
        // 总进度
        bottomCount = (TextView) layoutview.findViewById(R.id.gallery_bottom_count);
        bottomScroll = (ScrollView) layoutview.findViewById(R.id.gallery_bottom_scrollview);
        updateBottomBar(pageIndex);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Only inline mode with a pager can match. The point must lie strictly inside sourceRect, so
     * touches on its edges do not count.
     */
    public boolean isTouchInsideRect(MotionEvent event) {
        boolean b = false;
        if (mode == MODE_INLINE) {
            float x = event.getX();
            float y = event.getY();
            if (pager != null) {
                if (x > sourceRect.left && x < sourceRect.right && y > sourceRect.top && y < sourceRect.bottom) {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * 图集显示分支，主要处理Menu按钮和Key按钮的逻辑
     *
     * @param keyCode
     * @param event
     * @return true则消费掉
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Only full-screen mode consumes keys. Menu and back start dismissing the current image;
        // the dismiss listener set in instantiateItem then calls hide. Search and volume keys are
        // swallowed while the gallery is open so they do not reach the reader.
        if (mode != MODE_FULLSCREEN) {
            return false;
        }
        boolean rs = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // 全屏模式点击menu按钮做关闭图集动作
                if (opened) {
                    if (pager != null) {
                        rs = true;
                        dismissCurrentImage();
                    }
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (opened) {
                    rs = true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // 点击back键做关闭图集动作
                if (opened) {
                    if (pager != null) {
                        rs = true;
                        dismissCurrentImage();
                    }
                }
                break;
            default:
                break;
        }
        return rs;
    }

    /**
     * Returns false when no pager exists.
     */
    public boolean dispatchPagerTouch(MotionEvent event) {
        boolean rs = false;
        if (pager != null) {
            rs = pager.onTouchEvent(event);
        }
        return rs;
    }

    /**
     * Opening a different gallery index closes the current one first, while the same index is
     * ignored while opened. galleryInfo is overwritten even when the core returns none, and then
     * nothing is shown.
     */
    @SuppressLint("RtlHardcoded")
    public void show(Rect sourceRect, int mode, int index, int galleryIndex, boolean animateOnShow) {
        if (this.galleryIndex != galleryIndex) {
            hide();
        }
        if (opened) {
            return;
        }
        JNIGalleryImageInfo info = layoutCore.getCurGalleryInfo(galleryIndex);
        this.galleryInfo = info;
        if (info == null) {// 没有图集
            return;
        }

        this.animateOnShow = animateOnShow;
        this.pageIndex = index;
        this.mode = mode;
        this.galleryIndex = galleryIndex;
        this.sourceRect = sourceRect;
        opened = true; // 图集层打开了
        galleryLayout = (GalleryRelativeLayout) View.inflate(activity, R.layout.gallery_viewpager, null);
        pager = (ViewPager) galleryLayout.findViewById(R.id.gallery_viewpager);
        List<String> imgs = info.getGalleryImages();
        pageCount = imgs.size();
        bindBottomViews(galleryLayout);
        if (this.mode == MODE_INLINE) {
            // Inline mode keeps two pages loaded on each side of the current one.
            pager.setOffscreenPageLimit(2);
            galleryLayout.setIndicatorVisible(true);
            galleryLayout.setIndicator((index + 1), pageCount);
            galleryLayout.setBackgroundColor(0xff000000);
        } else {
            // In full-screen mode the frame bitmap becomes the background of every page view built
            // by the adapter.
            frameBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.image_frame_bg);
        }
        GalleryPagerAdaper adapter = new GalleryPagerAdaper(imgs);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs once a swipe settles rather than on every selection: the captions refresh,
                // then the core stores the new page for this gallery and redraws the reading page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    updateBottomBar(pageIndex);
                    layoutCore.setGalleryIndex(GalleryManager.this.galleryIndex, pageIndex);
                    layoutCore.onRefreshPage(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only inline swipes send the "readingSlide" event.
                if (GalleryManager.this.mode == MODE_INLINE)
                    BEvent.event("readingSlide");
                pageIndex = position;
                galleryLayout.setIndicator((pageIndex + 1), pageCount);
                galleryLayout.postInvalidate();
            }
        });
        pager.setCurrentItem(index);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Inline mode covers exactly the source rectangle, placed through top-left margins; full
        // screen fills the activity.
        if (mode == MODE_INLINE) {
            params = new FrameLayout.LayoutParams(sourceRect.width(), sourceRect.height());
            params.leftMargin = sourceRect.left;
            params.topMargin = sourceRect.top;
            params.gravity = Gravity.LEFT | Gravity.TOP;
        }
        activity.addContentView(galleryLayout, params);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (galleryInfo != null && galleryInfo.getGalleryImages() != null) {
            String imageUrl = this.galleryInfo.getGalleryImages().get(pageIndex);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * hide resets firstShow so the next full-screen open animates again, and clears opened so show
     * can run. The layout and pager references are released only if the layout is attached to a
     * parent.
     */
    public void hide() {
        firstShow = true;
        frameBitmap = null;
        opened = false;
        if (galleryLayout != null) {
            ViewGroup vg = (ViewGroup) galleryLayout.getParent();
            if (vg != null) {
                vg.removeView(galleryLayout);
                galleryLayout = null;
                pager = null;
            }
        }
    }

    public PinchImageView getCurrentImageView() {
        return getImageViewAt(pageIndex);
    }

    /**
     * The lookup works because page ids equal positions. It returns null for pages the pager does
     * not hold, and for inline pages, which are plain ImageViews.
     */
    public PinchImageView getImageViewAt(int pageIndex) {

        if (pager != null && pager.findViewById(pageIndex) != null) {
            if (pager.findViewById(pageIndex) instanceof PinchImageView) {
                PinchImageView imageView = (PinchImageView) pager.findViewById(pageIndex);
                return imageView;
            }
        }
        return null;
    }


    /**
     * Each instantiateItem call makes a new view, and destroyItem removes it, so no page view is
     * reused.
     */
    public class GalleryPagerAdaper extends PagerAdapter {
        private List<String> imgs;

        public GalleryPagerAdaper(List<String> imgs1) {
            this.imgs = imgs1;
        }

        public int resolveItemPosition(int position, Object object) {
            if (position >= 0 && position < getCount()) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            View v = (View) object;
            view.removeView(v);
            // Removed views are not kept, since instantiateItem always creates new views.
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager.
            return imgs == null ? 0 : imgs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            // Full-screen pages are PinchImageViews loaded at screen size and set up for the
            // opening animation, frame and scale. Inline pages are plain ImageViews loaded at
            // sourceRect size. Either way the view itself is returned as the page key, which
            // isViewFromObject matches by identity.
            Bitmap bitmap = null;
            View imageView = null;
            if (mode == MODE_FULLSCREEN) {// 全屏的图片加载
                bitmap = loadScreenSizedBitmap(imgs.get((position)));
                imageView = new PinchImageView(activity);
                ((PinchImageView) imageView).setisHasOpenAnim(firstShow);
                // Every view gets the open-animation flag from firstShow, but only the first one
                // gets true and the show animation setting, because firstShow is then cleared.
                if (firstShow) {
                    firstShow = false;
                    ((PinchImageView) imageView).setisNeedAnimationOnShow(animateOnShow);
                }
                ((PinchImageView) imageView).setImageViewRect(sourceRect);
                ((PinchImageView) imageView).setImageViewBgNinePath(frameBitmap);
                ((PinchImageView) imageView).setStartingPosition(sourceRect.centerX(), sourceRect.centerY());
                // The start scale matches the image to the source width. Example: a 300 px
                // rectangle and a 1200 px wide bitmap give 0.25. It is left unset when loading
                // failed.
                if (bitmap != null)
                    ((PinchImageView) imageView).setInitalScale((float) sourceRect.width() / bitmap.getWidth());
                ((PinchImageView) imageView).setonImageViewStateChangeListener(new PinchImageView.onImageViewStateChangeListener() {

                    @Override
                    public void onShareShow() {
                        if (null != bottomBar && bottomBar.getVisibility() != View.VISIBLE) {
                            // Neighbouring pages also get callbacks; only the page at pageIndex
                            // may change the shared bar.
                            if (position == pageIndex) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onShareHide() {
                        if (null != bottomBar && bottomBar.getVisibility() != View.GONE) {
                            if (position == pageIndex) {
                                bottomBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onImageViewDismiss() {
                        // Dismissing one zoom view closes the whole gallery.
                        hide();
                    }

                    @Override
                    public void onImageViewShow() {
                    }
                });
            } else {// 正常模式的图片处理
                bitmap = loadSampledBitmap(imgs.get((position)));
                imageView = new ImageView(activity);
                ((ImageView) imageView).setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction() & MotionEvent.ACTION_MASK;
                        int pointerCount = event.getPointerCount();
                        // A second finger down on an inline page closes it and reopens the gallery
                        // full screen at the current page. Returning false still lets the view
                        // handle the touch normally.
                        if (pointerCount > 1) {
                            switch (action) {
                                case MotionEvent.ACTION_POINTER_DOWN:
                                    // 当屏幕上已经有一个触点的情况下，此时再有新的触点按下屏幕时触发此动作
                                    if (pointerCount == 2) {
                                        hide();
                                        show(sourceRect, MODE_FULLSCREEN, pageIndex, galleryIndex, true);
                                    }
                                    break;
                            }
                        }
                        return false;
                    }
                });
            }
            // getImageViewAt looks pages up by this id.
            imageView.setId(position);
            ((ImageView) imageView).setImageBitmap(bitmap);
            bindClickListener(imageView, position);
            view.addView(imageView);
            return imageView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
