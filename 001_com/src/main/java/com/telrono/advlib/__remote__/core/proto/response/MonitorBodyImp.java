package com.telrono.advlib.__remote__.core.proto.response;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

/**
 * A video trace monitor: its base url, the second of the video it is sent at and its event type;
 * {@link NativeMaterial#getMonitorBodyUrl} builds the url sent.
 */
public class MonitorBodyImp extends JSONBeanFrm {
    /**
     * A fixed serial id keeps stored monitors readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * "" until set; the sent url is built on it.
     */
    public String header = "";
    public int show_time;
    public int event_type;
}
