package com.torbedor.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The module a route belongs to; its routes are registered by TorbedorRouterMapping_[module]. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Module {
    /**
     * The module name; the mapping class is TorbedorRouterMapping_ followed by it.
     */
    String value();
}
