package com.torbedor.iReader.read.ui;

/**
 * A button that flies out at the side of the reading page.
 */
public class FlyoutButtonView {
}
