package com.telrono.advlib.core;

import android.os.Bundle;

/**
 * One ad's material handed between the SDK's parts: its type, texts and image size, with the rest
 * in {@link #tbundle}, and the error when there is no ad.
 */
public class ICliBundle {
    /** 1 native material, 2 bottoming. */
    public int DataType;
    /** The material's content type. */
    public int DataContent;
    /**
     * Texts start empty, not null, so readers need no null checks.
     */
    public String title = "";
    public String content = "";
    public String img_extra_title = "";
    public String img_extra_desc = "";
    public int video_duration;
    public int img_width;
    public int img_height;
    /**
     * Final: the bundle is filled in place, never replaced.
     */
    public final Bundle tbundle = new Bundle();
    /** Why no ad came, or null. */
    public String lastError;
}
