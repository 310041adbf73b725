package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/**
 * An ad item that carries a parameter telling how it is to be inserted.
 */
public class JNIAdItemParams extends JNIAdItem {
    private String mParam;

    /**
     * The parameter is fixed when the item is made; there is no setter.
     */
    public JNIAdItemParams(String param) {
        mParam = param;
    }

    public String getParam() {
        return mParam;
    }
}
