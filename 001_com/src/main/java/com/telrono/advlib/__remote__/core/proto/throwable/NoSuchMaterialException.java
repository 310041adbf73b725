/*
 * Exception raised when a Material bean was not initialized; the message carries the bean's class
 * name as returned by ClassTagUtils.formatName.
 */
package com.telrono.advlib.__remote__.core.proto.throwable;

import androidx.annotation.NonNull;

import com.telrono.advlib.__remote__.core.common.util.ClassTagUtils;
import com.telrono.advlib.__remote__.utils.ADBaseException;
import com.telrono.advlib.core.Material;

public class NoSuchMaterialException extends ADBaseException {
    public NoSuchMaterialException(@NonNull Class<? extends Material> beanClass) {
        // The formatted name is quoted inside the text, giving a message such as Required bean 'X'
        // did not initialize.
        super("Required bean '" + ClassTagUtils.formatName(beanClass.getName()) + "' did not initialize");
    }
}
