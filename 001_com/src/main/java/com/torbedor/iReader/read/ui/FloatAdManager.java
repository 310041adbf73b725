package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.zalmevel.BitmapFactoryReplace;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The picture viewer of the reader: a picture tapped on the page opens full screen over the
 * page, grows out of its spot on the page, can be pinched and moved, and closes with a tap, back
 * or menu.
 */
public class FloatAdManager extends BookBrowserDelegate {

    private final Activity activity;
    private final ViewGroup parent;
    private final Rect sourceRect;
    private final PinchImageView.onImageViewStateChangeListener listener;
    private FrameLayout layout;
    private PinchImageView imageView;

    /**
     * @param parent     the layout the viewer is put on
     * @param sourceRect where the picture stands on the page
     * @param listener   told when the picture has opened and when it has closed
     */
    public FloatAdManager(Activity activity, ViewGroup parent, Rect sourceRect,
                          PinchImageView.onImageViewStateChangeListener listener) {
        this.activity = activity;
        this.parent = parent;
        // A null rect becomes an empty one: the picture starts at (0, 0) and no initial scale is
        // set.
        this.sourceRect = sourceRect == null ? new Rect() : sourceRect;
        this.listener = listener;
    }

    /**
     * Opens the picture. A picture of a TXT book is a file of its own; any other is read from the
     * book through the core.
     *
     * @param imagePath     the picture, as the engine names it
     * @param description   the text the engine gives with it (its alt text), may be empty
     * @param animateOnShow whether the picture grows out of its spot on the page
     */
    @Override
    public void show(LayoutCore core, String imagePath, String description, boolean isFromTxt, boolean animateOnShow) {
        // Every early exit still tells the listener it closed, so the caller always gets an end,
        // even when nothing was shown.
        if (activity == null || parent == null || TextUtils.isEmpty(imagePath)) {
            notifyDismiss();
            return;
        }
        Bitmap bitmap = loadBitmap(core, imagePath, isFromTxt);
        if (bitmap == null) {
            notifyDismiss();
            return;
        }
        imageView = new PinchImageView(activity);
        imageView.setisHasOpenAnim(true);
        imageView.setisNeedAnimationOnShow(animateOnShow);
        imageView.setImageViewRect(sourceRect);
        imageView.setStartingPosition(sourceRect.centerX(), sourceRect.centerY());
        // The start scale makes the picture match its width on the page. A 300 px spot and a
        // decoded width of 1200 px give 0.25. The decoded width is after downsampling. An empty
        // rect is skipped to avoid a zero scale.
        if (sourceRect.width() > 0) {
            imageView.setInitalScale((float) sourceRect.width() / bitmap.getWidth());
        }
        if (!TextUtils.isEmpty(description)) {
            imageView.setContentDescription(description);
        }
        imageView.setImageBitmap(bitmap);
        imageView.setonImageViewStateChangeListener(new PinchImageView.onImageViewStateChangeListener() {
            @Override
            public void onShareShow() {
                if (listener != null) {
                    listener.onShareShow();
                }
            }

            @Override
            public void onShareHide() {
                if (listener != null) {
                    listener.onShareHide();
                }
            }

            // The close animation has ended: the layout comes off the parent, then the listener is
            // told.
            @Override
            public void onImageViewDismiss() {
                removeLayout();
                notifyDismiss();
            }

            @Override
            public void onImageViewShow() {
                if (listener != null) {
                    listener.onImageViewShow();
                }
            }
        });
        layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        // Clickable, so taps do not fall through to the page beneath.
        layout.setClickable(true);
        layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Active only once the layout is on the parent.
        state = STATE_RUNNING;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView == null || !isActive()) {
            return false;
        }
        return imageView.onTouchEvent(event);
    }

    /** Back and menu close the picture; the volume keys are kept from turning the page behind it. */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (!isActive()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                dismiss();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Search is swallowed as well while the picture is open.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return false;
        }
    }

    /** Closes the picture with its animation back into its spot on the page. */
    public void dismiss() {
        // Only a running picture animates out. PAUSED marks the closing animation, so a second
        // dismiss is ignored until onImageViewDismiss removes the layout.
        if (imageView == null || state != STATE_RUNNING) {
            return;
        }
        state = STATE_PAUSED;
        imageView.dismiss();
    }

    @Override
    public void close() {
        if (!isActive()) {
            return;
        }
        removeLayout();
        notifyDismiss();
    }

    private void removeLayout() {
        // Also clears the touching flag, so a gesture cut off by the close does not stay marked.
        state = STATE_IDLE;
        touching = false;
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        layout = null;
        imageView = null;
    }

    private void notifyDismiss() {
        // Set here too for paths that never showed anything.
        state = STATE_IDLE;
        if (listener != null) {
            listener.onImageViewDismiss();
        }
    }

    /** The picture scaled down (by powers of two) to at most the screen's size. */
    private Bitmap loadBitmap(LayoutCore core, String path, boolean isFromTxt) {
        // The bounds-only decode uses up the first stream, so the picture is opened a second time
        // for the pixels.
        InputStream bounds = null;
        InputStream data = null;
        try {
            bounds = open(core, path, isFromTxt);
            if (bounds == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactoryReplace.decodeStream(bounds, null, options);
            // A stream that cannot be decoded leaves the sizes below 1, and the picture is not
            // shown.
            if (options.outWidth < 1 || options.outHeight < 1) {
                return null;
            }
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int sample = 1;
            // The sample doubles while halving once more still leaves either side at least the
            // screen's size. For 4000x3000 on a 1080x1920 screen: 2000 >= 1080 gives 2; then 1000
            // and 750 are both too small, so it stops at 2 and decodes 2000x1500.
            while (options.outWidth / (sample * 2) >= metrics.widthPixels
                    || options.outHeight / (sample * 2) >= metrics.heightPixels) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            data = open(core, path, isFromTxt);
            return data == null ? null : BitmapFactoryReplace.decodeStream(data, null, options);
        } catch (Exception | OutOfMemoryError e) {
            LOG.e("FloatAdManager load " + path, e);
            return null;
        } finally {
            FILE.close(bounds);
            FILE.close(data);
        }
    }

    private static InputStream open(LayoutCore core, String path, boolean isFromTxt) throws java.io.IOException {
        // A TXT picture, or any picture when there is no core, is a plain file path. A missing
        // file gives null.
        if (isFromTxt || core == null) {
            return FILE.isExist(path) ? new FileInputStream(path) : null;
        }
        return core.createResStream(path);
    }
}
