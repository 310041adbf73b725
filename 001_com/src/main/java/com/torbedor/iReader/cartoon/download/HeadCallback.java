package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonHeadLoader;

/**
 * Told how a chapter head download ended: 1 downloaded, 2 failed, 3 cancelled.
 */
public interface HeadCallback {

    /**
     * task is the head download that ended; what is one of the codes above.
     */
    void onEvent(int what, CartoonHeadLoader.HeadTask task);
}
