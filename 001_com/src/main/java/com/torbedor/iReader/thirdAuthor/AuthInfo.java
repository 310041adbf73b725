package com.torbedor.iReader.thirdAuthor;

/** What a third-party sign-in returns: the user's id there, and the token or code to use it. */
public class AuthInfo {
    /**
     * Every field is public and may stay null or 0, and nothing here checks them.
     */
    public String uid;
    public String accessToken;
    /** When the access token expires, in ms since the epoch; 0 if unknown. */
    public long expires;
    /** A token the service gives besides the access token (the bound account's token). */
    public String token;
    /** An authorization code, for services that hand a code instead of a token. */
    public String code;
}
