package com.torbedor.iReader.cartoon;

/**
 * Told when a comic's chapter list was loaded: event 1 failed (msg says why), 2 read from the
 * device, 4 fetched anew.
 */
public interface CartoonLoadListener {

    /**
     * paints is null for event 1; msg is null otherwise.
     */
    void onLoadFinish(int event, ParserPaints paints, String msg);
}
