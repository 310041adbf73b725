package com.torbedor.iReader.app;

/**
 * The reading preferences the user chose on the book choice (category numbers as text); none
 * until chosen.
 */
public class UserPrefsConfig {
    /**
     * Starts as an empty array rather than null, so callers can loop over it before any choice is
     * made.
     */
    public static String[] userPrefs = new String[0];
}
