package com.torbedor.app.net.api

/** What to sign: the algorithm, the text, and the timestamp that goes with it. */
data class HttpSignOptions(val alg: String, val data: String, val timestamp: String)

/** A signature with its key version and the encrypted secret the server needs to check it. */
data class HttpSignResult(val sign: String, val ver: String, val sec: String)
