/*
 * Holds string keys for view-holder bind, attach and position, view resume and pause, item click,
 * collect click, exposure, and collect-status request and result events.
 */
package app.events

object ViewEvents {
    const val viewHolderBindEvent = "VIEW_HOLDER_BIND_EVENT"
    const val viewHolderAttachEvent = "VIEW_HOLDER_ATTACH_EVENT"
    const val viewHolderPosition = "VIEW_HOLDER_POSITION"

    const val onViewResumeEvent = "ON_VIEW_RESUME_EVENT"

    const val onViewPauseEvent = "ON_VIEW_PAUSE_EVENT"

    const val onItemClick = "ON_ITEM_CLICK"

    const val onItemCollectClick ="ON_ITEM_COLLECT_CLICK"

    const val onExposureItem ="ON_EXPOSURE_ITEM"

    const val onGetItemCollectStatus ="ON_GET_ITEM_COLLECT_STATUS"

    const val onGetItemCollectStatusResult ="ON_GET_ITEM_COLLECT_STATUS_RESULT"

}
