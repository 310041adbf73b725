package video.model

import data.source.Identifiable

/**
 * Each instance gets its uuid from the delegate made by Identifiable.createUuidProperty.
 */
open class UuidHolder : Identifiable {
    override val uuid2: String by Identifiable.createUuidProperty()
}
