package com.torbedor.iReader.ui.extension.pop.item;

import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * One entry of a pop-up or reading menu: its id, title and icon (with a night icon when it has
 * one), whether it shows, and whether it is the chosen one.
 */
public class MenuItem {

    public int mId;
    public String mName;
    public int mImageId;
    public int mImageIdNight;
    /**
     * Shown by default. This holds a View visibility value: VISIBLE, INVISIBLE or GONE.
     */
    public int mVISIBLE = View.VISIBLE;
    public boolean mSelected;

    public MenuItem() {
    }

    public MenuItem(String name, int id, int imageId) {
        mName = name;
        mId = id;
        mImageId = imageId;
    }

    public MenuItem(String name, int id, int imageId, int imageIdNight) {
        this(name, id, imageId);
        mImageIdNight = imageIdNight;
    }

    /** The night icon in night mode when there is one, otherwise the day icon. */
    public int getImageIdByNDMode() {
        // 0 means there is no night icon, so such items keep the day icon in night mode as well.
        if (mImageIdNight != 0 && ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            return mImageIdNight;
        }
        return mImageId;
    }
}
