/*
 * Callback contract reporting a switch to one of two mode constants.
 */
package com.dorvadex.ddRead.callback;

public interface ModeListener {

    int MODE_SINGLE = 1;
    int MODE_MULTI = 2;

    void onModeChanged(int mode);
}
