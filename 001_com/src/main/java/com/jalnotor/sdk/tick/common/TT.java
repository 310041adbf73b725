package com.jalnotor.sdk.tick.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a daemon task class. {@link #name()} is the Base64 form of the name the task is looked up
 * by (see TickDaemonTaskManager); it is read at run time, so the annotation is kept.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TT {
    /**
     * Holds the Base64 of the lookup name, not the name itself, so compare only after decoding.
     */
    String name();
}
