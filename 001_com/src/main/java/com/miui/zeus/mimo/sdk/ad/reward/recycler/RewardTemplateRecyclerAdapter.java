package com.miui.zeus.mimo.sdk.ad.reward.recycler;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

import java.util.List;

/**
 * The app's screenshots as the cards of the reward end page's stack. Landscape screenshots get
 * wide cards, portrait ones tall cards; the card's width is a share of the screen's.
 */
public class RewardTemplateRecyclerAdapter extends RecyclerView.Adapter<RewardTemplateRecyclerAdapter.CardHolder> {
    private final Context context;
    private final List<String> screenshots;
    private final int orientation;

    /**
     * @param orientation the screenshots' orientation: Configuration.ORIENTATION_LANDSCAPE (or 1)
     *                    for wide pictures, else tall ones
     */
    public RewardTemplateRecyclerAdapter(Context context, List<String> screenshots, int orientation) {
        this.context = context;
        this.screenshots = screenshots;
        this.orientation = orientation;
    }

    static final class CardHolder extends RecyclerView.ViewHolder {
        final RewardTemplateRecyclerItemView card;

        CardHolder(RewardTemplateRecyclerItemView card) {
            super(card);
            this.card = card;
        }
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RewardTemplateRecyclerItemView card = new RewardTemplateRecyclerItemView(parent.getContext());
        int screenWidth = AndroidUtils.getScreenWidth(context);
        int width;
        int height;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == 1) {
            width = screenWidth * 2 / 3;
            height = width * 9 / 16;
        } else {
            width = screenWidth / 2;
            height = width * 16 / 9;
        }
        card.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new CardHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Glide.with(holder.card.getContext()).load(screenshots.get(position)).into(holder.card.getImageView());
    }

    @Override
    public int getItemCount() {
        return screenshots == null ? 0 : screenshots.size();
    }
}
