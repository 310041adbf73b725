/*
 * Turns Listener_Flying callbacks into page turns: left goes to the next page, right to the
 * previous page, each at (0, 0), and both are skipped while layoutCore is null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.Listener_Flying;

class FlyingPageListener implements Listener_Flying {

    final ShowMenuTask     outer;

    FlyingPageListener(ShowMenuTask outer) {
        this.outer = outer;
    }

    @Override
    public void onFlyingLeft() {
        if (this.outer.fragment.layoutCore != null) {
            this.outer.fragment.layoutCore.onNextPage(0, 0);
        }
    }

    @Override
    public void onFlyingRight() {
        if (this.outer.fragment.layoutCore != null) {
            this.outer.fragment.layoutCore.onPrevPage(0, 0);
        }
    }
}
