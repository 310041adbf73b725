/*
 * Shows up to three recommended books as swipeable cards in a 120dp ViewPager, with a row of
 * indicator dots beneath it. setData keeps the first three non-null books, decides how many dots
 * show and the gaps between them, rebinds any cards already built, then tells the adapter to
 * refresh. The adapter builds one QuitHorizontalPageItemLayout per index on first request and
 * keeps it in layoutCache, so later requests and data changes reuse the same card. When a page is
 * selected, its card is reported to the expose listener once and the matching dot is marked
 * selected. Card clicks go to the click listener handed to each card.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.task.QuitPageData;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuitBookPagerLayout extends LinearLayout implements QuitItemClickListener, QuitItemExposeListener {

    private QuitPageData data;
    /**
     * Books actually shown, at most three and never null entries; the adapter's page count and
     * every index lookup are bounded by its size.
     */
    private List<QuitPageData.QuitBookItem> items = new ArrayList<>();
    /**
     * Cards keyed by page index. Entries survive destroyItem and setData, so each index is built
     * once and afterwards only rebound.
     */
    private Map<Integer, QuitHorizontalPageItemLayout> layoutCache = new HashMap<>();
    private ViewPager pager;
    private LinearLayout dotLayout;
    private View firstDot;
    private View secondDot;
    private View thirdDot;
    /**
     * Right margin placed after each dot except the last visible one; with 8dp dots and three
     * items the row is 8+14+8+14+8 = 52dp wide.
     */
    private int dotGap = Util.dipToPixel2(14);
    private QuitItemClickListener itemClickListener;
    private QuitItemExposeListener exposeListener;

    public QuitBookPagerLayout(Context context) {
        super(context);
        init();
    }

    @Override
    public void onItemExposed(QuitPageData.QuitBookItem item) {
        if (exposeListener != null) {
            exposeListener.onItemExposed(item);
        }
    }

    @Override
    public void onItemClick(QuitPageData.QuitBookItem item) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The exposed flag makes each card report only once until setData clears it, even when
            // the user swipes back to that page.
            final int index = toPageIndex(position);

            QuitHorizontalPageItemLayout view = layoutCache.get(index);
            if (view != null && !view.isExposed()) {
                view.setExposed(true);

                if (exposeListener != null) {
                    exposeListener.onItemExposed(view.getItem());
                }
            }

            // All dots are cleared first so only the one for the new page stays selected; an index
            // above 2 would select none, but items is capped at three.
            updateDots();
            if (index == 0) {
                setDotSelected(firstDot, true);
            } else if (index == 1) {
                setDotSelected(secondDot, true);
            } else if (index == 2) {
                setDotSelected(thirdDot, true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            final int index = toPageIndex(position);
            // The card is only detached here; it stays in layoutCache with its binding and exposed
            // flag, so returning to this page reuses it.
            QuitHorizontalPageItemLayout view = layoutCache.get(index);
            if (container != null && view != null) {
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            // Returns 0 for an empty list, otherwise one page per entry in items, so at most
            // three.
            if (Util.isEmpty(items)) {
                return 0;
            }
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int index = toPageIndex(position);
            // A card is built only for an index seen for the first time, and it takes the click
            // listener held at that moment; later setData calls rebind its book but keep the card.
            QuitHorizontalPageItemLayout view = layoutCache.get(index);
            if (view == null) {
                view = new QuitHorizontalPageItemLayout(getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.bind(items.get(index));
                view.setListener(itemClickListener);

                layoutCache.put(index, view);
            }

            // A cached card can still have a parent from an earlier instantiate, and addView
            // throws for a child that already has one, so the card is detached first.
            Util.removeParent(view);
            container.addView(view);
            // The card itself is the page key, which is why isViewFromObject compares by identity.
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

    private View createDot() {
        View view = new View(getContext());
        view.setBackgroundResource(R.drawable.quit_book_view_page_dot);
        // 8dp square; its right margin is set later by setDotMargin according to the item count.
        ViewGroup.MarginLayoutParams lp = new MarginLayoutParams(Util.dipToPixel2(8), Util.dipToPixel2(8));
        view.setLayoutParams(lp);
        return view;
    }

    private void initView() {
        // Vertical orientation puts the pager on top and the dot row below it.
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, Util.dipToPixel2(16));

        final ViewPager pager = new ViewPager(getContext());
        pager.addOnPageChangeListener(pageListener);
        pager.setAdapter(adapter);
        // Full width and 120dp tall, which fits a card made of a 104dp cover plus 8dp margins
        // above and below.
        pager.setLayoutParams(new LayoutParams(-1, Util.dipToPixel2(120)));
        addView(pager);
        this.pager = pager;

        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setPadding(0, 0, 0, Util.dipToPixel2(4));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        linearLayout.setLayoutParams(new LayoutParams(-1, Util.dipToPixel2(20)));
        addView(linearLayout);
        this.dotLayout = linearLayout;

        final View firstDot = createDot();
        dotLayout.addView(firstDot);
        this.firstDot = firstDot;
        final View secondDot = createDot();
        dotLayout.addView(secondDot);
        this.secondDot = secondDot;
        final View thirdDot = createDot();
        dotLayout.addView(thirdDot);
        this.thirdDot = thirdDot;

        // Page 0 is shown first, so the first dot starts selected to match.
        updateDots();
        setDotSelected(firstDot, true);
    }

    private void updateDots() {
        setDotSelected(firstDot, false);
        setDotSelected(secondDot, false);
        setDotSelected(thirdDot, false);
    }

    private void setDotMargin(View view, int margin) {
        // The cast holds because a dot carries margin params, and LinearLayout's own params extend
        // them; setLayoutParams is called again so the new margin takes effect.
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        lp.rightMargin = margin;
        view.setLayoutParams(lp);
    }

    private void setDotSelected(View view, boolean selected) {
        // Only the selected state changes; how a selected dot looks comes from its background
        // drawable.
        view.setSelected(selected);
    }

    // Maps a pager position to an index in items
    private int toPageIndex(int value) {
        // Identity: pager position 2 is items index 2 and layoutCache key 2.
        return value;
    }

    public void setData(QuitPageData data) {
        this.data = data;
        items.clear();
        // Only the first three positions are looked at and null entries are skipped, so [A, null,
        // B, C] shows just A and B.
        List<QuitPageData.QuitBookItem> books = this.data.books;
        if (!Util.isEmpty(books)) {
            for (int i = 0; i < 3; i++) {
                if (i < books.size()) {
                    QuitPageData.QuitBookItem item = books.get(i);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }

        // Dots are hidden for zero or one book; two or three books show one dot each, with a gap
        // after every dot but the last.
        if (items.size() == 0) {
            dotLayout.setVisibility(GONE);
        } else if (items.size() == 1) {
            dotLayout.setVisibility(GONE);
            setDotMargin(firstDot, 0);
        } else if (items.size() == 2) {
            dotLayout.setVisibility(VISIBLE);
            firstDot.setVisibility(VISIBLE);
            secondDot.setVisibility(VISIBLE);
            thirdDot.setVisibility(GONE);
            setDotMargin(firstDot, dotGap);
            setDotMargin(secondDot, 0);
        } else if (items.size() == 3) {
            dotLayout.setVisibility(VISIBLE);
            firstDot.setVisibility(VISIBLE);
            secondDot.setVisibility(VISIBLE);
            thirdDot.setVisibility(VISIBLE);
            setDotMargin(firstDot, dotGap);
            setDotMargin(secondDot, dotGap);
            setDotMargin(thirdDot, 0);
        }

        // Cached cards are kept, so the ones in range are rebound to the new books here.
        for (Map.Entry<Integer, QuitHorizontalPageItemLayout> entry : layoutCache.entrySet()) {
            // Entries at or past the new size keep their old book, but getCount no longer reaches
            // them. Rebinding matters because the default PagerAdapter.getItemPosition reports
            // pages as unchanged, so notifyDataSetChanged alone would leave the old content on
            // screen.
            if (entry.getKey() < items.size()) {
                entry.getValue().bind(items.get(entry.getKey()));
                // Clearing the flag lets the newly bound book be reported once more when its page
                // is selected.
                entry.getValue().setExposed(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public QuitPageData.QuitBookItem getCurrentItem() {
        // Returns null when the pager position is past the list, for example position 0 with no
        // books.
        int index = toPageIndex(pager.getCurrentItem());
        if (index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    public void init() {
        initView();
    }

    public void setItemClickListener(QuitItemClickListener itemClickListener) {
        // Cards built before this call keep the listener they were given in instantiateItem.
        this.itemClickListener = itemClickListener;
    }

    public void setExposeListener(QuitItemExposeListener exposeListener) {
        this.exposeListener = exposeListener;
    }
}
