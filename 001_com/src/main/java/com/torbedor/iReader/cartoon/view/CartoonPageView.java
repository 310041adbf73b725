package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.tools.Util;

import java.util.Observable;
import java.util.Observer;

/**
 * One page of the comic reader (in the pager or the list). It shows the page's picture in a
 * ZoomImageView, a spinner while the picture is being fetched, a retry line when it failed, and
 * the sale view when the chapter must be bought. A page view bound to no page stands for a whole
 * chapter (the places before the first and after the last loaded chapter) and asks for that
 * chapter when it is loaded.
 * <p>
 * It observes the reader's scroll notifier: when scrolling stops (false), an active page whose
 * picture is missing asks for it again.
 */
public class CartoonPageView extends FrameLayout implements Observer {

    /** Told when a page view wants its page or its chapter fetched again. */
    public interface CartoonPageViewListener {
        void onReload(CartoonPaintHead.Page page);

        void onRetry(int paintId);
    }

    private ZoomImageView imageView;
    private ProgressBar progressBar;
    private TextView retryView;
    private CartoonSaleView saleView;

    private CartoonPageViewListener pageListener;
    private CartoonPaintHead.Page page;
    private int chapterId = -1;
    private int currentIndex;
    private int viewMode;
    private boolean active = true;
    private boolean visibleInScreen;

    public CartoonPageView(Context context) {
        this(context, null);
    }

    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ZoomImageView(context);
        imageView.setId(R.id.cartoon_viewpager_item_iv);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        retryView = new TextView(context);
        retryView.setText(R.string.online_net_error_tip);
        retryView.setGravity(Gravity.CENTER);
        retryView.setVisibility(GONE);
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                    showState(progressBar);
                } else {
                    showLoading(chapterId);
                }
                load();
            }
        });
        addView(retryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setPageListener(CartoonPageViewListener listener) {
        pageListener = listener;
    }

    /** An inactive page view does not fetch its picture when scrolling stops. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** The page the pager shows now; only it may be zoomed. */
    public void setPrimary(boolean primary) {
        imageView.setZoomEnabled(primary);
    }

    /** Shows the page (top padding pad separates it from the chapter above) while its picture loads. */
    public void bindPage(CartoonPaintHead.Page page, boolean pad) {
        this.page = page;
        if (page != null && page.paintHead != null) {
            chapterId = page.paintHead.mChapID;
        }
        setPadding(0, pad ? Util.dipToPixel(getContext(), 8) : 0, 0, 0);
        imageView.setImageBitmap(null);
        showState(progressBar);
    }

    /** Stands for the chapter and shows the spinner until the chapter comes. */
    public void showLoading(int chapterId) {
        this.page = null;
        this.chapterId = chapterId;
        imageView.setImageBitmap(null);
        showState(progressBar);
    }

    public void showLoadFailed() {
        showState(retryView);
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public ZoomImageView getImageView() {
        return imageView;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            showLoadFailed();
            return;
        }
        imageView.setImageBitmap(bitmap);
        showState(imageView);
    }

    public Bitmap getBitmap() {
        return imageView.getBitmap();
    }

    public boolean isLoaded() {
        return getBitmap() != null;
    }

    /** Asks for the page's picture, or for the chapter when no page is bound. */
    public void load() {
        if (pageListener == null) {
            return;
        }
        if (page != null) {
            pageListener.onReload(page);
        } else {
            pageListener.onRetry(chapterId);
        }
    }

    /** Binds the page tagged on the view again and asks for its picture. */
    public void refresh() {
        Object tag = getTag(R.id.tag_key);
        if (tag instanceof CartoonPaintHead.Page) {
            bindPage((CartoonPaintHead.Page) tag, getPaddingTop() > 0);
        }
        load();
    }

    /** Shows the spinner for the chapter again and asks for it (e.g. after buying it). */
    public void refreshView() {
        showLoading(chapterId);
        load();
    }

    /** The page index the sale view points at. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** Asks for the page at the current index again. */
    public void refreshContent() {
        if (page != null && page.paintHead != null && currentIndex > 0) {
            CartoonPaintHead.Page target = page.paintHead.getPage(currentIndex - 1);
            if (target != null) {
                bindPage(target, false);
            }
        }
        load();
    }

    /** Shows the sale view of a chapter that must be bought. */
    public void bindFeeInfo(CartoonFeeInfo info, CartoonSaleView.SaleListener listener) {
        if (saleView == null) {
            saleView = new CartoonSaleView(getContext());
            addView(saleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        saleView.bindSaleView(listener, info);
        showState(saleView);
    }

    public void updateOrientation(boolean portrait, CartoonFeeInfo info) {
        applyOrientation(portrait, info);
    }

    public void applyOrientation(boolean portrait, CartoonFeeInfo info) {
        viewMode = portrait ? CartoonHelper.MODE_PORTRAIT_PAGER : CartoonHelper.MODE_LANDSCAPE_PAGER;
        if (saleView != null && info != null) {
            saleView.applyOrientation(portrait, info);
        }
    }

    /** The mode (CartoonHelper) the view was laid out for. */
    public int getViewMode() {
        return viewMode;
    }

    /** Height of what the page shows, for the list's visibility checks. */
    public int getContentHeight() {
        return getHeight() - getPaddingTop();
    }

    /** The page is on screen; danmu show only on visible pages. */
    public void setVisibleInScreen(boolean visible) {
        if (visibleInScreen != visible) {
            visibleInScreen = visible;
            imageView.setShowDanmu(visible);
        }
    }

    private void showState(View shown) {
        progressBar.setVisibility(shown == progressBar ? VISIBLE : GONE);
        retryView.setVisibility(shown == retryView ? VISIBLE : GONE);
        if (saleView != null) {
            saleView.setVisibility(shown == saleView ? VISIBLE : GONE);
        }
        imageView.setVisibility(shown == saleView ? GONE : VISIBLE);
    }

    /** The view goes back to the pager's pool: it lets go of its page and picture. */
    public void recycle() {
        page = null;
        chapterId = -1;
        imageView.setImageBitmap(null);
        showState(progressBar);
    }

    /** Scroll notifier: false means scrolling stopped. */
    @Override
    public void update(Observable observable, Object scrolling) {
        if (Boolean.FALSE.equals(scrolling) && active && page != null && !isLoaded()) {
            load();
        }
    }
}
