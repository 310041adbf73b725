/*
 * Holds the string identifiers for the three billboard variants.
 */
package app.events

object BillboardTypes {
    const val billboard32 = "billboard_3_2"
    const val billboardN = "billboard_3_N"
    const val billboardOneFeed = "billboard_one_feed"
}
