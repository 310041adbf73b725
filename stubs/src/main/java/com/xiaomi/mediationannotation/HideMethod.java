// Stand-in for the Xiaomi mediation build annotation (not served by a registry): marks a method a build step may hide.
package com.xiaomi.mediationannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface HideMethod {
    boolean value() default true;
}
