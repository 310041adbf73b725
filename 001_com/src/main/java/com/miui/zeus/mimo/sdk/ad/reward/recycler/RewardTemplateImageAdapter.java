package com.miui.zeus.mimo.sdk.ad.reward.recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

import java.util.List;

/**
 * The pictures of a template carousel. Each item is the picture with a dimming cover (shown on
 * the items beside the current one) and a white border (shown on the current one). With loop
 * the list repeats without end.
 */
public class RewardTemplateImageAdapter extends RecyclerView.Adapter<RewardTemplateImageAdapter.RecyclerTemplateViewHolder> {
    private final Context context;
    private final List<String> imageUrls;
    private final boolean loop;

    /**
     * The list is kept as given, not copied.
     */
    public RewardTemplateImageAdapter(Context context, List<String> imageUrls, boolean loop) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.loop = loop;
    }

    public static class RecyclerTemplateViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;
        public final View mAvatarBgView;
        public final View mBordView;

        public RecyclerTemplateViewHolder(FrameLayout itemView, ImageView imageView, View avatarBgView, View bordView) {
            super(itemView);
            this.mImageView = imageView;
            this.mAvatarBgView = avatarBgView;
            this.mBordView = bordView;
        }
    }

    @NonNull
    @Override
    public RecyclerTemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout item = new FrameLayout(parent.getContext());
        // The item wraps its width and fills the list's height; the picture's fixed 120dp width
        // sets the item's width.
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(image, new FrameLayout.LayoutParams(AndroidUtils.dpToPx(context, 120f), ViewGroup.LayoutParams.MATCH_PARENT));
        View cover = new View(parent.getContext());
        // The cover is visible by default; the holder exposes it so each item can be dimmed or
        // undimmed.
        cover.setBackgroundColor(Color.parseColor("#66000000"));
        item.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View border = new View(parent.getContext());
        GradientDrawable stroke = new GradientDrawable();
        stroke.setColor(Color.TRANSPARENT);
        stroke.setStroke(AndroidUtils.dpToPx(context, 2f), Color.WHITE);
        border.setBackground(stroke);
        border.setVisibility(View.GONE);
        // Added after the cover so the border draws over it; hidden until the current item shows
        // it.
        item.addView(border, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerTemplateViewHolder(item, image, cover, border);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerTemplateViewHolder holder, int position) {
        // A null or empty list reports no items, so RecyclerView does not bind; this only guards
        // against a call made anyway.
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        // The modulo maps endless positions back onto the list: with 3 URLs, position 7 loads URL
        // 1. Without loop positions are below the size and map to themselves.
        Glide.with(context).load(imageUrls.get(position % imageUrls.size())).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return 0;
        }
        // Looping reports Integer.MAX_VALUE positions, each mapped back by the modulo above. A
        // null or empty list gives 0 even with loop.
        return loop ? Integer.MAX_VALUE : imageUrls.size();
    }
}
