package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;

/**
 * The cover of a book list row: the default cover until the list's own cover is there; a cover
 * that arrived from the network fades in, one from the cache shows at once.
 */
public class BookListChannelIconView extends ImageView {

    private static final long FADE_DURATION = 200;

    public BookListChannelIconView(Context context) {
        super(context);
        init();
    }

    public BookListChannelIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookListChannelIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void showDefaultCover() {
        // A running fade is cancelled and alpha restored, so an earlier setLoadedCover cannot
        // leave this image faded out.
        animate().cancel();
        setAlpha(1f);
        setImageResource(R.drawable.booklist_channel_cover);
    }

    public void setCover(Bitmap bitmap) {
        animate().cancel();
        setAlpha(1f);
        setImageBitmap(bitmap);
    }

    public void setLoadedCover(Bitmap bitmap) {
        // The image is set before alpha drops to 0, then fades in over 200 ms. A second call
        // restarts the fade from 0.
        setImageBitmap(bitmap);
        setAlpha(0f);
        animate().alpha(1f).setDuration(FADE_DURATION).start();
    }
}
