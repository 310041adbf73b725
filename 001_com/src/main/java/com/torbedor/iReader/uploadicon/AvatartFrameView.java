package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;

/**
 * A round user avatar with an optional decoration frame drawn over it. The avatar fills the
 * circle inside {@link #mRect}; the frame, loaded from its address with {@link #setFrame}, covers
 * the whole view. Subclasses may draw the avatar themselves through {@link #drawImage}.
 */
public class AvatartFrameView extends View {

    /** The avatar picture. */
    protected Bitmap mBitmap;
    /** Where the avatar is drawn: the view's content area, shrunk when a frame is shown. */
    protected final RectF mRect = new RectF();
    /** Paint of the frame (subclasses may tint it). */
    protected Paint mPaint;

    private Paint avatarPaint;
    private Bitmap frameBitmap;
    private String frameUrl;

    public AvatartFrameView(Context context) {
        super(context);
        init();
    }

    public AvatartFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatartFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageBitmap(VolleyLoader.getInstance().get(getContext(), resId));
    }

    /** Shows the signed-in user's own frame, or none when there is no frame that may be worn. */
    public void setSelfFrame() {
        AvatarInfo info = MineRequestManager.getInstance().getCacheHolder();
        setFrame(info != null && info.isAvailable() ? info.frameUrl : null);
    }

    /** Shows the frame at {@code url}; an empty address removes the frame. */
    public void setFrame(String url) {
        if (TextUtils.equals(url, frameUrl)) {
            return;
        }
        frameUrl = url;
        frameBitmap = null;
        invalidate();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String requested = url;
        VolleyLoader.getInstance().get(url, FileDownloadConfig.getDownloadFullIconPathHashCode(url), new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // A later setFrame replaced the address; this answer is stale.
                if (!TextUtils.equals(requested, frameUrl) || response == null || isRecycled(response.mBitmap)) {
                    return;
                }
                frameBitmap = response.mBitmap;
                invalidate();
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }

    protected static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        mRect.set(left, top, right, bottom);
        if (frameBitmap != null) {
            // The avatar sits inside the frame's ring, about a sixth of the size in from each edge.
            float inset = Math.min(mRect.width(), mRect.height()) / 6f;
            mRect.inset(inset, inset);
        }
        if (!drawImage(canvas)) {
            drawCircleAvatar(canvas);
        }
        drawFrame(canvas);
    }

    /** Draws the avatar into {@link #mRect}; returns false when nothing was drawn. */
    protected boolean drawImage(Canvas canvas) {
        return false;
    }

    private void drawCircleAvatar(Canvas canvas) {
        if (isRecycled(mBitmap)) {
            return;
        }
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        float scale = Math.max(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(mRect.centerX() - mBitmap.getWidth() * scale / 2f,
                mRect.centerY() - mBitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        avatarPaint.setShader(shader);
        canvas.drawCircle(mRect.centerX(), mRect.centerY(), Math.min(mRect.width(), mRect.height()) / 2f, avatarPaint);
    }

    /** Draws the frame over the whole view, when there is one. */
    protected void drawFrame(Canvas canvas) {
        if (isRecycled(frameBitmap)) {
            return;
        }
        canvas.drawBitmap(frameBitmap, null, new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), mPaint);
    }
}
