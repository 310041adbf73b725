/*
 * Result of one upload post: HTTP status code and parsed JSON body.
 */
package app.report;

import org.json.JSONObject;

public class UploadResponse {
    public int code;
    public JSONObject body;
}
