/*
 * Describes a selectable list entry by id, name, label and type.
 */
package app.select.item

interface ListItem {
    val id : Int
    val name : String
    val label : String
    val type : Int
    fun isSelected():Boolean
}
