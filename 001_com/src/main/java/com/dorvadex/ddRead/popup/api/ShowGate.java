/*
 * A single yes-or-no check on whether showing is currently allowed.
 */
package com.dorvadex.ddRead.popup.api;

public interface ShowGate {

    boolean allowsShow();
}
