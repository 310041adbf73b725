package com.dorvadex.ddRead.model;

import com.telrono.advlib.__remote__.ui.incite.TraceReceiveBean;

/**
 * An ad model that carries the trace bean used for the win and loss notices.
 */
public interface TracedAdModel {
    TraceReceiveBean getTraceBean();
}
