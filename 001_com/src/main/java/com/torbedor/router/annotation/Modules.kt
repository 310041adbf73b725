package com.torbedor.router.annotation

/** The modules whose routes the annotated plugin brings into the router. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Modules(val value: Array<String>)
