package com.telrono.advlib.__remote__.core.proto.response;

import java.io.Serializable;

/**
 * The WeChat mini program an ad opens: its original id and the page path. Values are "" until the
 * server gives them.
 */
public class WXExt implements Serializable {
    /**
     * A fixed serial id keeps stored instances readable.
     */
    private static final long serialVersionUID = 1L;

    public String user_name = "";
    public String path = "";
}
