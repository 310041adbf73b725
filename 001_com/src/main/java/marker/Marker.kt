/*
 * Declares an empty interface with no members, so implementing it adds no methods.
 */
package marker

interface Marker
