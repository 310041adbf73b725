package com.torbedor.app.provider;

import com.torbedor.router.api.IProvider;
import com.torbedor.utils.LOG;

/**
 * The router's provider of the log (/main/log/log/): lines go to the modules' log.
 */
public class LogProvider implements IProvider {

    /**
     * Each level forwards to LOG with the tag and message unchanged.
     */
    public void d(String tag, String msg) {
        LOG.D(tag, msg);
    }

    public void i(String tag, String msg) {
        LOG.I(tag, msg);
    }

    public void e(String tag, String msg, Throwable tr) {
        LOG.E(tag, msg, tr);
    }
}
