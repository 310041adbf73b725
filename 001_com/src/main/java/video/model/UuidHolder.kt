package video.model

import data.source.Identifiable

/**
 * Each instance gets its uuid from the delegate made by Identifiable.factory.
 */
open class UuidHolder : Identifiable {
    override val uuid: String by Identifiable.factory.createDelegate()
}
