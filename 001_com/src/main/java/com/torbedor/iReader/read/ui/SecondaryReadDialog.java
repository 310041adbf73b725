package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.vellelor.iReaderFree.R;

/** The later reminders of the privacy policy while reading (the repeat phase). */
public class SecondaryReadDialog extends BaseReadDialog {

    public SecondaryReadDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int[] getTextIds() {
        // These are the title, the body and the two button texts; the body is the repeat-phase
        // text.
        return new int[]{R.string.read_privacy_title, R.string.read_privacy_content_again,
                R.string.read_privacy_later, R.string.read_privacy_agree};
    }
}
