package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/**
 * An ad item that the engine keeps on its page (recorded), so it is drawn again on the same page.
 */
public class RecordJNIAdItem extends JNIAdItem {
}
