package com.torbedor.iReader.read.ui;

import android.widget.PopupWindow;

/**
 * The window shown over the last page of a book.
 */
public class BookBrowserHelper extends PopupWindow {
}
