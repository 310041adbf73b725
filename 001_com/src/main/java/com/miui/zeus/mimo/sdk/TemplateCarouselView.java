/*
 * Builds an image carousel inside this layout: bindData creates a RecyclerView with a
 * RewardTemplateImageAdapter and a page indicator, lays them out by one of two geometries, and
 * starts a task that advances one page every three seconds. layoutStyle, fixed by the style
 * constructor, picks the geometry, and the style argument of bindData picks a variant inside it. A
 * scroll listener keeps the indicator in step and toggles mAvatarBgView and mBordView on the
 * visible holders as a drag starts and ends. Most methods first ask PatchProxy and skip their body
 * when it reports the call as supported; destroy detaches the adapter and ends auto scrolling.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.ad.reward.recycler.RewardTemplateImageAdapter;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.card.CardStyle2LayoutManager;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.List;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 模板标注轮播图，图片化 新模板轮播
 */
public class TemplateCarouselView extends EventRecordRelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    public static int sDefaultStyle = 1;
    public static int sCurrentStyle;//目前样式
    /**
     * Gap in pixels per item side; twice this value is taken from the available width before item
     * heights are derived.
     */
    public static final int ITEM_SPACING = AndroidUtils.dpToPx(3.5f);

    /**
     * 1 selects layoutVerticalCarousel in bindData; any other value, including the default 0 from
     * the two- and three-argument constructors, selects layoutHorizontalCarousel.
     */
    private int layoutStyle;

    /**
     * Set on the first dragging or settling event and cleared at idle, so the holder swap for one
     * gesture runs only once.
     */
    private boolean scrolling = false;

    private RecyclerView recyclerView;
    private RewardTemplateImageAdapter adapter;
    private List<String> imageUrls;
    private final int edgeMargin = AndroidUtils.dpToPx(12f);
    private BaseAdInfo info;

    public TemplateCarouselView(@NonNull Context context, int style) {
        this(context, null);
        // Assigned after the constructor chain has run, so initialize still sees 0; bindData reads
        // it, so it is in place before any layout.
        this.layoutStyle = style;
    }

    public TemplateCarouselView(@NonNull Context context,
                                @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateCarouselView(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
    }

    public void bindData(List<String> imageUrls, int style) {
        if (PatchProxy.proxy(new Object[]{imageUrls, new Integer(style)}, this, changeQuickRedirect, false, 1348, new Class[]{List.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.imageUrls = imageUrls;
        // An empty list returns before anything is built; going on would divide by zero where the
        // listener takes a position modulo the list size.
        if (imageUrls == null || imageUrls.isEmpty()) {
            stopAutoScroll();
            return;
        }
        recyclerView = new RecyclerView(getContext());
        // A generated id lets the horizontal layout anchor the indicator BELOW the RecyclerView.
        int randomId = View.generateViewId();
        recyclerView.setId(randomId);

        adapter = new RewardTemplateImageAdapter(getContext(), this.imageUrls, false);
        MimoTemplatePagerIndicatorView indicator = new MimoTemplatePagerIndicatorView(getContext());
        indicator.setVisibility(View.VISIBLE);
        // One dot per image, starting at dot 0.
        indicator.setup(this.imageUrls.size(), 0);

        indicator.setDotSize(15.2f, 6.5F);


        if (layoutStyle == 1) {
            layoutVerticalCarousel(style, indicator);
        } else {
            layoutHorizontalCarousel(style, indicator);
        }
        // Called after layout so the RecyclerView exists to post on; the first step comes 3000 ms
        // later.
        startAutoScroll();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Read after layout because the layout methods install the layout manager; captured once
        // for use inside the listener.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (PatchProxy.proxy(new Object[]{recyclerView, new Integer(newState)}, this, changeQuickRedirect, false, 1356, new Class[]{RecyclerView.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                // At rest, the first visible item shows mBordView and hides mAvatarBgView, and
                // every other visible item shows mAvatarBgView.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // The modulo maps an adapter position onto the dots; with 3 images, position 7
                    // selects dot 1.
                    indicator.setCurrentPosition(firstPos % imageUrls.size());
                    if (scrolling) {
                        scrolling = false;
                    }
                    if (layoutManager == null) return;
                    View firstVisibleView = layoutManager.findViewByPosition(firstPos);
                    RewardTemplateImageAdapter.RecyclerTemplateViewHolder firstVisibleHolder = findViewHolderOf(TemplateCarouselView.this, firstVisibleView);
                    // An off-screen view or one this RecyclerView does not hold yields no holder,
                    // and the swap is skipped.
                    if (firstVisibleHolder == null) return;

                    if (firstVisibleView != null) {
                        firstVisibleHolder.mAvatarBgView.setVisibility(View.GONE);
                        firstVisibleHolder.mBordView.setVisibility(View.VISIBLE);
                    }

                    // findLastVisibleItemPosition is read again on each pass; mBordView of these
                    // items is left as it is.
                    for (int i = firstPos; i <= layoutManager.findLastVisibleItemPosition(); i++) {
                        if (i == firstPos) {
                            continue;
                        }
                        View view = layoutManager.findViewByPosition(i);
                        if (view == null) {
                            continue;
                        }
                        RewardTemplateImageAdapter.RecyclerTemplateViewHolder holder = findViewHolderOf(TemplateCarouselView.this, view);
                        if (holder == null) {
                            continue;
                        }

                        holder.mAvatarBgView.setVisibility(View.VISIBLE);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Only the first event of a gesture acts: the outgoing first item shows
                    // mAvatarBgView and hides mBordView, and the item after it gets the reverse.
                    if (!scrolling) {
                        scrolling = true;
                        if (layoutManager == null) return;
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int first_a = linearLayoutManager.findFirstVisibleItemPosition();
                        View viewA = layoutManager.findViewByPosition(first_a);
                        RewardTemplateImageAdapter.RecyclerTemplateViewHolder holderA = findViewHolderOf(TemplateCarouselView.this, viewA);
                        if (viewA != null && holderA != null) {
                            holderA.mAvatarBgView.setVisibility(View.VISIBLE);
                            holderA.mBordView.setVisibility(View.GONE);
                        }

                        View viewB = layoutManager.findViewByPosition(first_a + 1);
                        RewardTemplateImageAdapter.RecyclerTemplateViewHolder holderB = findViewHolderOf(TemplateCarouselView.this, viewB);
                        if (viewB != null && holderB != null) {
                            holderB.mBordView.setVisibility(View.VISIBLE);
                            holderB.mAvatarBgView.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }


    private void layoutHorizontalCarousel(int style, MimoTemplatePagerIndicatorView indicator) {
        if (PatchProxy.proxy(new Object[]{new Integer(style), indicator}, this, changeQuickRedirect, false, 1350, new Class[]{Integer.TYPE, MimoTemplatePagerIndicatorView.class}, Void.TYPE).isSupported) {
            return;
        }
        int windowWidth = AndroidUtils.getScreenWidth(getContext());
        int windowHeight = AndroidUtils.getScreenHeight(getContext());
        // Forces portrait measurements so the math holds in either orientation: windowWidth
        // becomes the shorter side.
        if (windowWidth > windowHeight) {
            int tmp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = tmp;
        }



        int recyclerPadding = AndroidUtils.dpToPx(55f);

        // Example: 1080 by 2400 gives a ratio of about 2.22 and keeps 55 dp; 1080 by 1920 gives
        // about 1.78 and widens the padding to 75 dp.
        if ((float) windowHeight / (float)windowWidth < 1.9f) {
            recyclerPadding = AndroidUtils.dpToPx(75f);
        }

        int recyclerWidth = windowWidth - recyclerPadding * 2;
        // Height follows the 1308:736 ratio of the width left after padding and two spacings; with
        // padding at 150 px and spacing at 10 px on a 1080 px width, 1080 - 300 = 780, and (780 -
        // 20) / 736 * 1308 is about 1350.
        int recyclerHeight = (int) ((float) (recyclerWidth - ITEM_SPACING * 2) / 736f * 1308f);

        int marginTop = (int) ((float) windowHeight * 0.16239317f);

        // Style 1 replaces all three values with narrower padding, a 480:853 ratio and a lower top
        // margin.
        if (style == 1) {
            recyclerPadding = AndroidUtils.dpToPx(41f);
            recyclerWidth = windowWidth - recyclerPadding * 2;
            recyclerHeight = (int) ((float) (recyclerWidth - ITEM_SPACING * 2) / 853f * 480f);
            marginTop = (int) ((float) windowHeight * 0.274359f);
        }

        // The RecyclerView spans the full width while padding narrows its content; with
        // clipToPadding off, neighbouring items draw into the padding on both sides.
        RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(windowWidth, recyclerHeight);
        recyclerViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        recyclerViewLayoutParams.setMargins(0, marginTop, 0, 0);
        addView(recyclerView, recyclerViewLayoutParams);

        recyclerView.setPadding(recyclerPadding, 0, recyclerPadding, 0);
        recyclerView.setClipToPadding(false);


        recyclerView.setLayoutManager(new CardStyle2LayoutManager(recyclerView, 0));
        recyclerView.setAdapter(adapter);
        // PagerSnapHelper settles each fling on a single item.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayoutParams.addRule(RelativeLayout.BELOW, recyclerView.getId());
        indicatorLayoutParams.topMargin = AndroidUtils.dpToPx(17f);
        addView(indicator, indicatorLayoutParams);

    }

    private void layoutVerticalCarousel(int style, MimoTemplatePagerIndicatorView indicator) {
        if (PatchProxy.proxy(new Object[]{new Integer(style), indicator}, this, changeQuickRedirect, false, 1351, new Class[]{Integer.TYPE, MimoTemplatePagerIndicatorView.class}, Void.TYPE).isSupported) {
            return;
        }
        int windowWidth = AndroidUtils.getScreenWidth(getContext());
        int windowHeight = AndroidUtils.getScreenHeight(getContext());
        // The reverse of the horizontal case: windowWidth becomes the longer side and windowHeight
        // the shorter.
        if (AndroidUtils.getScreenWidth(getContext()) < AndroidUtils.getScreenHeight(getContext())) {
            windowWidth = AndroidUtils.getScreenHeight(getContext());
            windowHeight = AndroidUtils.getScreenWidth(getContext());
        }

        if (style == 1) {
            int horizontalMargin = (int) ((float) windowWidth * 0.045299146f);
            float carouselWidth = (float) windowWidth * 0.59f - horizontalMargin * 2 - ITEM_SPACING * 2;
            float carouselHeight = carouselWidth / 1066f * 600f;
            // Equal top and bottom padding centres an item of carouselHeight; on 2400 by 1080 with
            // 10 px spacing, margin 108, width 1416 - 216 - 20 = 1180, height 1180 / 1066 * 600 ≈
            // 664, padding (1080 - 664) / 2 ≈ 207.
            int cardPaddingTop = (int) ((windowHeight - carouselHeight) / 2f);
            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerViewLayoutParams.setMargins(horizontalMargin,0,horizontalMargin,0);

            recyclerView.setPadding(0,cardPaddingTop,0,cardPaddingTop);
            recyclerView.setClipToPadding(false);
            addView(recyclerView, recyclerViewLayoutParams);
            indicator.setOrientation(false);

            // Placed at the trailing edge, centred vertically, with a 21.8 dp left margin and a
            // 10.1 dp right margin.
            RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            indicatorLayoutParams.leftMargin = AndroidUtils.dpToPx(21.8f);
            indicatorLayoutParams.rightMargin = AndroidUtils.dpToPx(10.1f);

            addView(indicator, indicatorLayoutParams);



            recyclerView.setLayoutManager(new CardStyle2LayoutManager(recyclerView, 1));
            recyclerView.setAdapter(adapter);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        } else {
            int marginTop = (int) ((float) windowHeight * 0.10462963f);
            int marginStart = (int) ((float) windowWidth * 0.0982906f);
            int marginEnd = (int) ((float) windowWidth * 0.054700855f);
            // The value serves as left and right padding: half of what remains of 59% of the width
            // after both margins, one item width derived from the height at 480:853, and two
            // spacings. On 2400 by 1080 with 10 px spacing: margins 113, 235 and 131, item width
            // (1080 - 226) / 853 * 480 ≈ 480.6, 1416 - 235 - 131 - 480.6 - 20 ≈ 549.4, truncated
            // to 549, then integer-halved to 274.
            int carouselWidth = (int) (((float) windowWidth * 0.59f - marginStart - marginEnd - ((float) windowHeight - (float)marginTop * 2) / 853f * 480f - ITEM_SPACING * 2)  ) / 2;
            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            recyclerViewLayoutParams.setMargins(marginStart, marginTop, marginEnd, marginTop);
            recyclerView.setClipToPadding(false);
            addView(recyclerView, recyclerViewLayoutParams);


            RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicatorLayoutParams.bottomMargin = AndroidUtils.dpToPx(17f);
            addView(indicator, indicatorLayoutParams);

            recyclerView.setPadding(carouselWidth, 0, carouselWidth, 0);


            recyclerView.setLayoutManager(new CardStyle2LayoutManager(recyclerView, 0));
            recyclerView.setAdapter(adapter);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }


    }

    private void startAutoScroll() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1346, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        recyclerView.postDelayed(autoScrollTask, 3000);
    }

    public void stopAutoScroll() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1347, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeCallbacks(autoScrollTask);
        }
    }

    /**
     * Reposts itself every 3000 ms until stopAutoScroll removes it or recyclerView is null, so
     * once destroy clears the field the next run ends the cycle.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1355, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            if (recyclerView == null) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int nextPosition = linearLayoutManager.findFirstVisibleItemPosition() + 1;
            // This reset fires only when the increment reaches Integer.MAX_VALUE.
            if (nextPosition > Integer.MAX_VALUE - 1) {//到达最大位置时回到开头
                nextPosition = 0;
            }
            recyclerView.smoothScrollToPosition(nextPosition);
            recyclerView.postDelayed(this, 3000);
        }
    };

    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1352, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // stopAutoScroll runs after the field is nulled, so it removes nothing here, and the
        // pending task ends on its own null check.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        stopAutoScroll();
    }

    private RecyclerView.ItemDecoration getItemDecoration() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1353, new Class[0], RecyclerView.ItemDecoration.class);
        if (result.isSupported) {
            return (RecyclerView.ItemDecoration) result.result;
        }
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (PatchProxy.proxy(new Object[]{outRect, view, parent, state}, this, changeQuickRedirect, false, 1357, new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, Void.TYPE).isSupported) {
                    return;
                }
                //设置两侧 item 间距
                outRect.left = edgeMargin;
                outRect.right = edgeMargin;
            }
        };

    }

    private RewardTemplateImageAdapter.RecyclerTemplateViewHolder findViewHolder(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1349, new Class[]{View.class}, RewardTemplateImageAdapter.RecyclerTemplateViewHolder.class);
        if (result.isSupported) {
            return (RewardTemplateImageAdapter.RecyclerTemplateViewHolder) result.result;
        }
        RewardTemplateImageAdapter.RecyclerTemplateViewHolder holder = null;
        try {
            // getChildViewHolder throws for a view that is not a child of this RecyclerView, and
            // the cast fails for other holder types; both end as a null result.
            holder = (RewardTemplateImageAdapter.RecyclerTemplateViewHolder) recyclerView.getChildViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    /**
     * Static entry used by the scroll listener; it delegates to the instance lookup for the given
     * view.
     */
    public static RewardTemplateImageAdapter.RecyclerTemplateViewHolder findViewHolderOf(TemplateCarouselView carouselView, View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{carouselView, view}, null, changeQuickRedirect, true, 1354, new Class[]{TemplateCarouselView.class, View.class}, RewardTemplateImageAdapter.RecyclerTemplateViewHolder.class);
        if (result.isSupported) {
            return (RewardTemplateImageAdapter.RecyclerTemplateViewHolder) result.result;
        }
        return carouselView.findViewHolder(view);
    }
}
