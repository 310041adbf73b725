package com.telrono.advlib.__remote__.core.proto.response;

import java.io.Serializable;

/**
 * What an app ad tells of its app for the download notice: the developer, the version and the
 * links to its privacy and permission texts. Values are "" until the server gives them.
 */
public class AppInformation implements Serializable {
    /**
     * A fixed serial id keeps stored instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String developers = "";
    public String app_version = "";
    public String privacy_protocol_url = "";
    public String permission_protocol_url = "";
}
