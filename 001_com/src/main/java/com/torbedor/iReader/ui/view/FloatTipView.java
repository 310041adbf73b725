package com.torbedor.iReader.ui.view;

/**
 * A floating tip over the reading page.
 */
public class FloatTipView {

    /** Told of the events of a floating tip. */
    public interface Callback {
    }
}
