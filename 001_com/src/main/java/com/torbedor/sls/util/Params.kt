package com.torbedor.sls.util

/** The analytics session id of this launch. */
fun sessionId(): String = SessionIdProvider()

/** The report project of the tech traces. */
fun project(): String = "reader"

/** The name of the library that sends the traces. */
fun lib(): String = "android"
