/*
 * Callback interface with one refresh hook that takes no arguments.
 */
package com.torbedor.iReader.cartoon.ui;

public interface PageRefreshListener {
    void refresh();
}
