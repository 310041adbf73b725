// Stand-in for the bytedance APM SDK (not served by a registry): the upload channel of the APM.
package com.bytedance.services.apm.api;

import java.io.IOException;
import java.util.Map;

public interface IHttpService {
    HttpResponse doPost(String url, byte[] data, Map<String, String> headers) throws IOException;
}
