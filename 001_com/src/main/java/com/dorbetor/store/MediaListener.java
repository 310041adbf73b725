/*
 * Callbacks taking an HttpResponse (onError, may throw) or a RequestError (onEvent).
 */
package com.dorbetor.store;

public interface MediaListener {

    void onError(HttpResponse exception) throws Exception;

    void onEvent(RequestError result);
}
