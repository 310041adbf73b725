package com.torbedor.app.tech.trace.api

/**
 * Traces made before a reporter is registered wait here (at most MAX of them) and are handed to
 * the reporter when it comes.
 */
internal object CompensationLogic {

    private const val MAX = 200

    private val pending = ArrayList<AbsTechTrace>()

    @Synchronized
    fun add(trace: AbsTechTrace) {
        // When the queue is full, the oldest trace is dropped, so the newest 200 are kept.
        if (pending.size >= MAX) pending.removeAt(0)
        pending.add(trace)
    }

    @Synchronized
    fun drainTo(reporter: AbsTechTrace.Reporter) {
        // The queue is copied and cleared first, so it is already empty while the reporter runs.
        val traces = ArrayList(pending)
        pending.clear()
        traces.forEach { reporter.report(it, false) }
    }
}
