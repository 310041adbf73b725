package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

/** What the avatar picker shows: clickAction 0 is the album list, 1 the photos of one album. */
public class UploadIconState {
    public static int clickAction = 0;
    /** Shown while an album's photos load; the photo list hides it. */
    public static ProgressDialogHelper progressDialog;
}
