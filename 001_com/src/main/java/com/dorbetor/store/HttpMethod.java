package com.dorbetor.store;

/** HTTP method of a {@link BaseTask}. */
public enum HttpMethod {
    Get("GET"),
    Post("POST");

    /**
     * The upper-case method name, e.g. "POST".
     */
    public final String value;

    HttpMethod(String value) {
        this.value = value;
    }
}
