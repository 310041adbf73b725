package com.torbedor.iReader.ui.view.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

/**
 * 发现页的一行：在 {@link ItemLineView} 之上，左图标可以是网络图（配置下发的 icon）。
 */
public class DiscoverItemLineView extends ItemLineView {

    public DiscoverItemLineView(Context context) {
        super(context);
    }

    public DiscoverItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverItemLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 按 url 加载左图标；加载前应先用 setLeftIcon 放一个占位图，以免行高跳动。 */
    public void setLeftIconUrl(String url) {
        // An empty or null url changes nothing, not even visibility.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mLeftIcon.setVisibility(VISIBLE);
        // The icon is loaded at 22dp square. ARGB_8888 keeps the alpha channel.
        int size = Util.dipToPixel2(getContext(), 22);
        ZyImageLoader.getInstance().get(mLeftIcon, url, size, size, Bitmap.Config.ARGB_8888);
    }
}
