package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

/**
 * Loads a comic's chapter list off the main thread and hands it to the listener. The list is the
 * comic's list file (PATH.getPaintListPath); the code base names no address to fetch it from, so
 * a comic without the file reports event 1.
 */
public class CartoonLoadTask extends Thread {

    private static final String TAG = "CartoonLoadTask";

    /** What to load. */
    public static class LoadParams {
        /** The list on the device may be used. */
        public final boolean useLocal;
        /** The caller would like a fresh list. */
        public final boolean refresh;
        /** The shelf knows of new chapters. */
        public final boolean hasUpdate;
        public final String cartoonId;

        public LoadParams(boolean useLocal, boolean refresh, boolean hasUpdate, String cartoonId) {
            this.useLocal = useLocal;
            this.refresh = refresh;
            this.hasUpdate = hasUpdate;
            this.cartoonId = cartoonId;
        }

        public LoadParams(boolean useLocal, boolean refresh, String cartoonId) {
            this(useLocal, refresh, false, cartoonId);
        }
    }

    private final LoadParams params;
    private CartoonLoadListener listener;

    public CartoonLoadTask(LoadParams params) {
        // Named so the thread can be told apart in traces.
        super(TAG);
        this.params = params;
    }

    public void setListener(CartoonLoadListener listener) {
        // Must be set before start(); the listener is called on this thread, not the main thread.
        this.listener = listener;
    }

    @Override
    public void run() {
        ParserPaints paints = null;
        String msg = null;
        String path = PATH.getPaintListPath(params.cartoonId);
        // With useLocal false the file is never read, so the result is event 1 with
        // ERR_FILE_NOT_EXIST even if the file exists.
        if (params.useLocal && FILE.isExist(path)) {
            try {
                paints = CartoonUtil.parsePaints(CartoonUtil.readFileToString(path));
            } catch (Exception e) {
                LOG.E(TAG, "bad chapter list of " + params.cartoonId, e);
                msg = CartoonUtil.ERR_PARSE_FAILED;
            }
        } else {
            msg = CartoonUtil.ERR_FILE_NOT_EXIST;
        }
        // Without a listener the result is dropped.
        if (listener != null) {
            if (paints != null) {
                // Only events 1 and 2 are sent from here.
                listener.onLoadFinish(2, paints, null);
            } else {
                listener.onLoadFinish(1, null, msg);
            }
        }
    }
}
