package cn.jy.ad.code;

/** One HTTP request: the URL, the method (1 GET, 2 POST) and the JSON body. */
public class ApiRequest {
    public String path;
    /**
     * Defaults to GET; any value other than 2 is sent as GET.
     */
    public int method = 1;
    /**
     * Sent only for POST, and only when not null.
     */
    public String body;
}
