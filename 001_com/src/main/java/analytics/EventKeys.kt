/*
 * Holds the key names shared by analytics events as compile-time string constants, so every caller
 * spells a key the same way. Because they are const, each value is inlined where it is used.
 */
package analytics

object EventKeys {
    const val TAG = "tag"
    const val SECOND_TAG = "second_tag"
    const val COST_MS = "cost_ms"
    const val TYPE = "type"
    const val STATUS = "status"
    const val CODE = "code"
    const val COUNT = "count"
    const val STAGE = "stage"
    const val MSG = "msg"
    const val EXTRA = "extra"

    const val PAGE = "page"
    const val COST = "cost"
    const val COST_FROM_LAUNCH = "cost_from_launch"
    const val RETRY_COUNT = "retry_count"

    const val REQUEST_ID = "request_id"
    const val START_TIME = "start_time"
    const val RESPONSE_TIME = "response_time"
    const val LAUNCH_TIME = "launch_time"
    const val CLICK_TYPE = "click_type"

    const val OAID = "oaid"
}
