package com.torbedor.iReader.app;

/**
 * Screen state of the reading page.
 */
public class ScreenHelper {
}
