package com.torbedor.app.tech.trace.api

abstract class AbsTechTrace(
    @Transient val eventName: String
) {

    companion object {

        internal var reporter: Reporter? = null

        /** Only the first registered reporter is kept. */
        fun registerReporter(reporter: Reporter) {
            // A second registration is ignored, so the first reporter stays in place.
            if (this.reporter != null) return
            this.reporter = reporter
            CompensationLogic.drainTo(reporter)
        }
    }

    /** Without a registered reporter the trace is queued for later delivery. */
    fun report(flush: Boolean = false) {
        // When no reporter is registered yet, the trace goes to CompensationLogic instead of being
        // dropped.
        reporter?.report(this, flush) ?: CompensationLogic.add(this)
    }

    interface Reporter {
        fun report(trace: AbsTechTrace, flush: Boolean)
    }
}
