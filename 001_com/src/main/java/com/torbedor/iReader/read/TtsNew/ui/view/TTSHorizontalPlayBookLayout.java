package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.iReader.tools.Util;

/**
 * A book of the similar-books row in the two-to-a-row test layout: the same item with a play
 * button on the cover's lower right corner, which starts listening to the book at once.
 */
public class TTSHorizontalPlayBookLayout extends TTSHorizontalBookLayout {

    private ImageView mPlayButton;

    public TTSHorizontalPlayBookLayout(Context context) {
        super(context);
    }

    @Override
    public void init(Context context, int itemWidth) {
        super.init(context, itemWidth);
        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        int size = Util.dipToPixel2(28);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        params.rightMargin = Util.dipToPixel2(6);
        params.bottomMargin = Util.dipToPixel2(6);
        mCoverContainer.addView(mPlayButton, params);
    }

    @Override
    public View getPlayButton() {
        return mPlayButton;
    }
}
