package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/**
 * An ad item whose show/hide/destroy the reader follows through the engine's ad-item callback.
 */
public class JNIAdItemLifeCycle extends JNIAdItem {
}
