package com.miui.zeus.mimo.sdk.view.card;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Swiping the top card of the stack away: the swiped item goes to the end of the list, so the
 * cards cycle; the cards behind grow towards the top card's size as it is dragged.
 *
 * @param <T> the cards' data
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    private final RecyclerView.Adapter<?> adapter;
    private final List<T> data;
    private final CardConfig config;
    private OnSwipeListener listener;
    private int turned;
    private boolean swiping;

    public CardItemTouchHelperCallback(RecyclerView.Adapter<?> adapter, List<T> data, CardConfig config) {
        this.adapter = adapter;
        this.data = data;
        this.config = config;
    }

    public void setOnSwipedListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Type 0 swipes up or down, any other value swipes sideways. No drag flags are set and
        // onMove refuses, so cards are never reordered.
        int swipeFlags = config.orientationType == 0
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN
                : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // getAdapterPosition gives -1 when the holder is no longer bound. Such swipes are ignored.
        if (position < 0 || position >= data.size() || data.isEmpty()) {
            return;
        }
        // The swiped item moves to the end of the list, so the cards cycle instead of running out.
        // The whole stack is then laid out again.
        T item = data.remove(position);
        data.add(item);
        adapter.notifyDataSetChanged();
        // This counts swipes modulo the list size, so with 3 items it reads 1, 2, 0, 1 and so on.
        // When the list starts in its original order, it is the original index of the card now on
        // top.
        turned = (turned + 1) % data.size();
        if (listener != null) {
            listener.onPageSwiped();
            listener.onPageChanged(turned);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The flag makes onPageSwipeStart fire once per gesture, paired with onPageSwipeOver in
        // clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && !swiping) {
            swiping = true;
            if (listener != null) {
                listener.onPageSwipeStart();
            }
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setRotation(0f);
        if (swiping) {
            swiping = false;
            if (listener != null) {
                listener.onPageSwipeOver();
            }
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        float distance = config.orientationType == 0 ? Math.abs(dY) : Math.abs(dX);
        float size = config.orientationType == 0 ? recyclerView.getHeight() : recyclerView.getWidth();
        // Swipe progress toward the swipe threshold runs from 0 to 1, and the divisor is at least
        // 1. For example, with height 1000 and the default threshold of 0.5, a 250 px drag gives
        // 0.5.
        float ratio = Math.min(1f, distance / Math.max(1f, size * getSwipeThreshold(viewHolder)));
        int count = recyclerView.getChildCount();
        // The last child is the top card being swiped, because the layout manager adds it last. It
        // is skipped. level counts the cards between a child and the top.
        for (int i = 0; i < count - 1; i++) {
            android.view.View child = recyclerView.getChildAt(i);
            int level = count - 1 - i;
            if (level >= config.showItemCount) {
                continue;
            }
            // Each card moves from its own level toward the one above. At level 1 with gap 0.1 and
            // ratio 0.5, the scale is 0.95 and the offset is (1 - 0.5) * 14 = 7 px.
            float scale = 1 - level * config.scaleGap + ratio * config.scaleGap;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationY((level - ratio) * config.translateGap);
        }
        if (listener != null) {
            listener.onPageSwiping();
        }
    }
}
