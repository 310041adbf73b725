/*
 * Static entry point that turns each request call into a RequestTask and calls execute() on it, so
 * every method returns at once and the outcome reaches the callback from the thread that runs the
 * task. Convenience overloads only fill omitted parameters or headers with null and funnel into
 * six worker methods: doGet, doPost, postBodyWithHeaders, doUpload, doUploadFiles and doUploadMap.
 * The three upload workers share one RequestTask constructor and differ only in which file slot
 * they fill: a single File, a List of files or a Map of files, with the other slots null.
 */
package app.http;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Http {
    /**
     * These strings must equal the case labels in RequestTask's constructor switch exactly, since
     * that switch picks the GET or POST path by string equality.
     */
    private static final String GET = "GET";
    private static final String POST = "POST";

    public static final String FILE_TYPE = "file/*";
    public static final String IMAGE_TYPE = "image/*";
    public static final String AUDIO_TYPE = "audio/*";
    public static final String VIDEO_TYPE = "video/*";

    // 以 String 方式从 url 取数据
    public static void getText(String url, ResponseCallback.StringCallback callback) {
        getTextWithParams(url, null, callback);
    }

    // 以 String 方式从 url 取数据，并增加请求的参数
    public static void getTextWithParams(String url, Map<String, String> params, ResponseCallback.StringCallback callback) {
        getTextWithHeaders(url, params, null, callback);
    }

    // 以 String 方式从 url 取数据，同时增加请求的参数 和 请求头
    public static void getTextWithHeaders(String url, Map<String, String> params, Map<String, String> headers, ResponseCallback.StringCallback callback) {
        // StringCallback and ObjectCallback are passed to doGet as plain ResponseCallback, so the
        // typed entry points share one GET path and differ only in the callback type.
        doGet(url, params, headers, callback);
    }

    // 以 InputStream 方式从 url 取数据
    public static void get(String url, ResponseCallback callback) {
        doGet(url, null, null, callback);
    }

    // 以 InputStream 方式从 url 取数据，并增加请求的参数
    public static void getWithParams(String url, Map<String, String> params, ResponseCallback callback) {
        doGet(url, params, null, callback);
    }

    /**
     * Only status 200 reaches onSuccess; any other code, such as 201 or 404, goes to onFailure
     * with the same HttpResponse.
     */
    public static void doGet(String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        new RequestTask(GET, url, params, headers, callback).execute();
    }

    // 以 Object 方式从 url 取数据
    public static void getObject(String url, ResponseCallback.ObjectCallback callback) {
        getObjectWithParams(url, null, callback);
    }

    // 以 Object 方式从 url 取数据，并增加请求的参数
    public static void getObjectWithParams(String url, Map<String, String> params, ResponseCallback.ObjectCallback callback) {
        doGet(url, params, null, callback);
    }

    // 发送 Post 默认请求
    public static void post(String url, ResponseCallback callback) {
        postWithParams(url, null, callback);
    }

    // 发送 Post 默认请求，并附加参数
    public static void postWithParams(String url, Map<String, String> params, ResponseCallback callback) {
        doPost(url, params, null, callback);
    }

    // 发送 Post 默认请求，并附加参数，同时附加请求头
    public static void doPost(String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // Params become a form-encoded body with no content type set; with null params the body is
        // null too, because the JSON slot is passed as null.
        new RequestTask(POST, url, params, headers, callback).execute();
    }

    public static void postBody(String url, String jsonString, ResponseCallback callback) {
        postBodyWithHeaders(url, jsonString, null, callback);
    }

    public static void postBodyWithHeaders(String url, String jsonString, Map<String, String> headers, ResponseCallback callback) {
        // Sends jsonString as the body with content type application/json;charset=utf-8; an empty
        // or null string yields no body and no content type.
        new RequestTask(url, jsonString, headers, callback).execute();
    }

    // 发送 post 单个文件上传请求
    public static void upload(String url, File uploadFile, String fieldName, String fileName, ResponseCallback callback) {
        uploadWithParams(url, uploadFile, fieldName, fileName, null, callback);
    }

    // 发送 post 单个文件上传请求，同时附加参数
    public static void uploadWithParams(String url, File uploadFile, String fieldName, String fileName, Map<String, String> params, ResponseCallback callback) {
        doUpload(url, uploadFile, fieldName, fileName, params, null, callback);
    }

    // 发送 post 文件上传请求，同时附加参数，同时附加请求头
    public static void doUpload(String url, File uploadFile, String fieldName, String fileName, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // The single file goes in the second slot; the list and map slots are null.
        new RequestTask(url, uploadFile, null, null, fieldName, fileName, params, headers, callback).execute();
    }

    // 发送 post 文件上传请求，多个文件上传
    public static void uploadFiles(String url, List<File> files, String fieldName, String fileName, ResponseCallback callback) {
        uploadFilesWithParams(url, files, fieldName, fileName, null, callback);
    }

    // 发送 post 文件上传请求，多个文件上传，同时附加参数
    public static void uploadFilesWithParams(String url, List<File> files, String fieldName, String fileName, Map<String, String> params, ResponseCallback callback) {
        doUploadFiles(url, files, fieldName, fileName, params, null, callback);
    }

    // 发送 post 文件上传请求，多个文件上传，同时附加参数，同时附加请求头
    public static void doUploadFiles(String url, List<File> files, String fieldName, String fileName, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // Only the list slot is filled; the single-file and map slots are null.
        new RequestTask(url, null, files, null, fieldName, fileName, params, headers, callback).execute();
    }

    // 发送 post 文件上传请求，多个文件上传，集合文件上传
    public static void uploadMap(String url, Map<String, File> files, String fileName, ResponseCallback callback) {
        uploadMapWithParams(url, files, fileName, null, callback);
    }

    // 发送 post 文件上传请求，多个文件上传，集合文件上传，同时附加参数
    public static void uploadMapWithParams(String url, Map<String, File> files, String fileName, Map<String, String> params, ResponseCallback callback) {
        doUploadMap(url, files, fileName, params, null, callback);
    }

    // 发送 post 文件上传请求，多个文件上传，集合文件上传，同时附加参数，同时附加请求头
    public static void doUploadMap(String url, Map<String, File> files, String fileName, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // Only the map slot is filled, and fieldName is passed as null, so this variant takes no
        // field-name argument.
        new RequestTask(url, null, null, files, null, fileName, params, headers, callback).execute();
    }
}
