package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.vellelor.iReaderFree.R;

/** The first reminders of the privacy policy while reading (the interval phase). */
public class PrimaryReadDialog extends BaseReadDialog {

    public PrimaryReadDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int[] getTextIds() {
        // In order: title, content, the "later" button text and the "agree" button text.
        return new int[]{R.string.read_privacy_title, R.string.read_privacy_content,
                R.string.read_privacy_later, R.string.read_privacy_agree};
    }
}
