package com.torbedor.iReader.read.ui;

/**
 * Dialogs of the reading page.
 */
public class ReadDialogHelper {

    /** Told of the events of a reading-page dialog. */
    public interface Listener {
    }
}
