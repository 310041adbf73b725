package com.torbedor.iReader.tools;

/**
 * Reports of business-flow problems (parsing, opening books) that are handled but should be
 * seen: the same report as ErrorReporter.
 */
public final class CustomErrorReporter {

    /**
     * Static use only; no instances.
     */
    private CustomErrorReporter() {
    }

    public static void report(String title, String detail, Throwable error) {
        ErrorReporter.report(title, detail, error);
    }
}
