package com.torbedor.iReader.idea;

/**
 * A JSON answer of the idea server: code (0 for success), message and the parsed body.
 */
public class IdeaResponse<T> {
    public int code;
    public String msg;
    /**
     * This is the body parsed into the type the request asks for.
     */
    public T body;
}
