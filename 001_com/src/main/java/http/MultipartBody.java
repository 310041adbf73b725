package http;

import com.bytedance.services.apm.api.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/** A multipart/form-data body written part by part, then sent by {@link #finish()}. */
public interface MultipartBody {
    /**
     * Fields and parts are written in the order of the calls.
     */
    void addFormField(String name, String value);

    void addFilePart(String name, File file, String contentType, Map<String, String> attributes) throws IOException;

    void addStringPart(String name, String content, String contentType, Map<String, String> attributes) throws IOException;

    /**
     * Like addStringPart, with the part's file name given explicitly.
     */
    void writeStringPart(String name, String fileName, String content, String contentType,
                         Map<String, String> attributes) throws IOException;

    /**
     * Like addFilePart, with a transfer encoding given for the part.
     */
    void writeFilePart(String name, File file, String contentType, String transferEncoding,
                       Map<String, String> attributes) throws IOException;

    /** Ends the body, sends it and gives the answer. */
    HttpResponse finish() throws IOException;
}
