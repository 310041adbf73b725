/*
 * Callback with a single no-argument method, onComplete, that returns nothing.
 */
package com.dorvadex.ddRead.i11IIiiI;

public interface CompletionCallback {

    void onComplete();

}
