package com.torbedor.iReader.tools;

/**
 * The shelf's handling of the result of request 8453 (BaseFAVFragment.onActivityResult). No page
 * in these sources is started with that request code, so no result of it reaches the shelf and
 * there is nothing to act on.
 */
public class RequestResultHelper {

    /**
     * Empty on purpose: no result of this request reaches the shelf.
     */
    public static void handleResult() {
    }
}
