/*
 * Wraps one integer position in a value-compared data object.
 */
package app.local

data class Position(val position: Int)
