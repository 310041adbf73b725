package com.torbedor.iReader.Platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.vellelor.iReaderFree.R;

/**
 * One page of the share card: the book's cover, name and author, the excerpt (digest), the idea,
 * the rating of a comment, the sharer and the QR code, on a background that turns into the blurred
 * cover once it is loaded. {@link #setup} chooses what a page shows: a comment card shows the
 * rating instead of the excerpt and idea; style 2 and comment cards put the content on the blurred
 * cover.
 */
public class SharePageView extends FrameLayout {

    public TextView digestView;
    public View ideaLayout;
    public View userLayout;
    public View userInfoLayout;

    /**
     * This drawable is set as the view's background in the constructor, once the children are
     * built.
     */
    private final PageBackground background = new PageBackground();
    private LinearLayout content;
    private StarView starView;

    public SharePageView(Context context) {
        this(context, null);
    }

    public SharePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
        setBackground(background);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private void build(Context context) {
        content = new LinearLayout(context);
        // The ids let views that are not kept in fields be found with findViewById.
        content.setId(R.id.share_book_scroll_layout);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(20), dp(20), dp(20), dp(20));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout book = new LinearLayout(context);
        book.setOrientation(LinearLayout.HORIZONTAL);
        MultiShapeView cover = new MultiShapeView(context);
        cover.setId(R.id.id_book);
        book.addView(cover, new LinearLayout.LayoutParams(dp(54), dp(72)));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(dp(12), 0, 0, 0);
        TextView name = new TextView(context);
        name.setId(R.id.id_book_name);
        name.setTextSize(16);
        TextView author = new TextView(context);
        author.setId(R.id.id_book_author);
        author.setTextSize(12);
        names.addView(name);
        names.addView(author);
        book.addView(names, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        content.addView(book);

        digestView = new DashTextView(context);
        digestView.setTextSize(15);
        digestView.setPadding(0, dp(16), 0, dp(8));
        content.addView(digestView);

        starView = new StarView(context);
        starView.setId(R.id.id_share_comment);
        content.addView(starView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(20)));

        LinearLayout idea = new LinearLayout(context);
        idea.setOrientation(LinearLayout.VERTICAL);
        DashTextView ideaText = new DashTextView(context);
        ideaText.setId(R.id.id_book_idea);
        ideaText.setTextSize(14);
        idea.addView(ideaText);
        ideaLayout = idea;
        content.addView(idea);

        LinearLayout user = new LinearLayout(context);
        user.setOrientation(LinearLayout.VERTICAL);
        user.setPadding(0, dp(16), 0, 0);
        LinearLayout userInfo = new LinearLayout(context);
        userInfo.setOrientation(LinearLayout.HORIZONTAL);
        userInfo.setGravity(Gravity.CENTER_VERTICAL);
        MultiShapeView userCover = new MultiShapeView(context);
        userCover.setId(R.id.id_user_cover);
        userInfo.addView(userCover, new LinearLayout.LayoutParams(dp(28), dp(28)));
        LinearLayout userText = new LinearLayout(context);
        userText.setOrientation(LinearLayout.VERTICAL);
        userText.setPadding(dp(8), 0, 0, 0);
        TextView userName = new TextView(context);
        userName.setId(R.id.id_user_name);
        userName.setTextSize(12);
        TextView time = new TextView(context);
        time.setId(R.id.id_share_time);
        time.setTextSize(10);
        userText.addView(userName);
        userText.addView(time);
        userInfo.addView(userText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        ImageView qr = new ImageView(context);
        qr.setId(R.id.id_iv_qr_code);
        userInfo.addView(qr, new LinearLayout.LayoutParams(dp(56), dp(56)));
        user.addView(userInfo);
        userInfoLayout = userInfo;
        userLayout = user;
        content.addView(user);
    }

    /**
     * @param preview  the page made for the shared picture (no scrolling padding changes later)
     * @param comment  a comment card: rating instead of excerpt and idea
     * @param night    night colours
     * @param style    the card style (0 to 3); style 2 puts the content on the blurred cover
     */
    public void setup(boolean preview, boolean comment, boolean night, int style) {
        // Comment cards always sit on the cover, whatever the style.
        boolean onCover = comment || style == 2;
        // Text is white on the cover or at night, and black otherwise.
        int textColor = onCover || night ? Color.WHITE : Color.BLACK;
        // Night colour wins over the on-cover grey. These colours show only until a bitmap is set.
        background.setColor(night ? 0xFF222222 : (onCover ? 0xFF555555 : Color.WHITE));
        // Reaches TextViews, DashTextViews included, only through nested LinearLayouts.
        setTextColors(content, textColor);
        starView.setVisibility(comment ? VISIBLE : GONE);
        ideaLayout.setVisibility(comment ? GONE : VISIBLE);
        digestView.setVisibility(comment ? GONE : VISIBLE);
        // Preview pages get 24 dp padding instead of 20. Calling again with false does not restore
        // 20.
        if (preview) {
            content.setPadding(dp(24), dp(24), dp(24), dp(24));
        }
    }

    /** Same as {@link #setup}. */
    public void init(boolean preview, boolean comment, boolean night, int style) {
        setup(preview, comment, night, style);
    }

    /**
     * Only LinearLayouts are walked into. Text inside any other kind of container keeps its
     * colour.
     */
    private static void setTextColors(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof LinearLayout) {
            LinearLayout group = (LinearLayout) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColors(group.getChildAt(i), color);
            }
        }
    }

    /** The page's background, which takes the blurred cover when it is ready. */
    @Override
    public PageBackground getBackground() {
        // Returns null once setBackground has replaced the PageBackground.
        Drawable d = super.getBackground();
        return d instanceof PageBackground ? (PageBackground) d : null;
    }

    /** A plain colour, replaced by a picture drawn to cover the page once one is set. */
    public static class PageBackground extends Drawable implements BlurBackground, ShareBackgroundListener {
        /**
         * Bitmap filtering smooths the scaled picture.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private int color = Color.WHITE;
        private Bitmap bitmap;

        void setColor(int color) {
            this.color = color;
            invalidateSelf();
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            invalidateSelf();
        }

        @Override
        public void setBlurBitmap(Bitmap bitmap) {
            setBitmap(bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // A recycled bitmap cannot be drawn, so the colour is shown instead.
            if (bitmap == null || bitmap.isRecycled()) {
                canvas.drawColor(color);
                return;
            }
            // Centre-crop. For example, a 200x300 bitmap in 400x400 bounds gives scale max(2,
            // 1.33) = 2, a 200x200 source, left 0 and top 50.
            float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
            int w = Math.round(bounds.width() / scale);
            int h = Math.round(bounds.height() / scale);
            int left = (bitmap.getWidth() - w) / 2;
            int top = (bitmap.getHeight() - h) / 2;
            canvas.drawBitmap(bitmap, new Rect(left, top, left + w, top + h), bounds, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the colour filter affect only the bitmap path. drawColor does not use the
            // paint.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Both draw paths fill the whole bounds.
            return PixelFormat.OPAQUE;
        }
    }
}
