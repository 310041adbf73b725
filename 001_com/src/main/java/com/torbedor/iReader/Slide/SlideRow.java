package com.torbedor.iReader.Slide;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A row of a slide group. The row of type "plugin" lists the downloadable plugins.
 */
public class SlideRow implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored rows readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public static final String TYPE_PLUGIN = "plugin";

    public String mName;
    public String mShowName;
    public String mType;
    public String mURL;
    public String mIconURL;
    public String mVersion;
    public String mCRC;
    /**
     * Public and reassignable, so it may be null; isEmpty treats null like an empty list.
     */
    public ArrayList<SlideRowChildren> mArrayList = new ArrayList<>();

    public boolean isPlugin() {
        // Matches on either type or name, ignoring case; a null mType or mName simply fails that
        // half.
        return TYPE_PLUGIN.equalsIgnoreCase(mType) || TYPE_PLUGIN.equalsIgnoreCase(mName);
    }

    public boolean isEmpty() {
        return mArrayList == null || mArrayList.isEmpty();
    }
}
