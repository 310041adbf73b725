package com.torbedor.iReader.Slide;

import java.io.Serializable;

/**
 * One entry of a slide row; for the plugin row, one downloadable plugin (name, version, file URL,
 * icon, CRC, minimum app version to apply, display name).
 */
public class SlideRowChildren implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a nullable String; versions and the CRC are kept as text and are not parsed
     * here.
     */
    public String mName;
    public String mShowName;
    public String mVersion;
    public String mURL;
    public String mIconURL;
    public String mCRC;
    public String mApplyVersion;
    public String mType;
}
