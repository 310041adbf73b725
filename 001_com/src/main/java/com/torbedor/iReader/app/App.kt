package com.torbedor.iReader.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope of work that belongs to the whole app rather than to one screen: it lives as long as
 * the process, and a failing job does not cancel the others.
 */
val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
