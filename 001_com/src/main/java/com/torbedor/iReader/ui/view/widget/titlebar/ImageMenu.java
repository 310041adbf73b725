package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A title-bar button showing an icon.
 */
public class ImageMenu extends Menu<ImageView> {

    private final int mIconRes;
    private final View.OnClickListener mClickListener;

    public ImageMenu(int iconRes, View.OnClickListener clickListener) {
        mIconRes = iconRes;
        mClickListener = clickListener;
    }

    @Override
    public ImageView getMenuView() {
        // The view is built once. It stays null while no context is set, or after the context has
        // been collected; a later call tries again.
        if (mView == null && mContextRef != null) {
            Context context = mContextRef.get();
            if (context != null) {
                mView = new ImageView(context);
                mView.setImageResource(mIconRes);
                mView.setOnClickListener(mClickListener);
            }
        }
        return mView;
    }
}
