/*
 * Receives the parsed sign-in data each time ShelfSignFetcher handles a successful reply.
 */
package app.signin;

public interface SignDataListener {
    void onSignDataLoaded(SignInfo signInfo);
}
