package com.telrono.advlib.__remote__.business.ExternalApi;

import java.io.Serializable;

/**
 * An external API an ad's click hands over to: the API's name and the parameters it takes, as the
 * server gives them ("" until then).
 */
public class ExternalApiModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields start as "", so unset ones read as empty rather than null.
     */
    public String api = "";
    public String params = "";
}
