// Stand-in for the Alibaba network SDK "anet" (the registry has it only inside an older Umeng push package, without these classes): a parsed http(s) url.
package anet.channel.util;

import java.net.URI;
import java.net.URISyntaxException;

public class HttpUrl {
    private final String scheme;
    private final String host;
    private final String url;

    private HttpUrl(String scheme, String host, String url) {
        this.scheme = scheme;
        this.host = host;
        this.url = url;
    }

    /** The url parsed, or null when it is not an http(s) url with a host. */
    public static HttpUrl parse(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                    || uri.getHost() == null) {
                return null;
            }
            return new HttpUrl(scheme.toLowerCase(), uri.getHost(), url.trim());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public String host() {
        return host;
    }
}
