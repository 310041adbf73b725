/*
 * A player event with code CODE_PLAY and no extra data.
 */
package app.event2

class PlayEvent : PlayerEvent(CODE_PLAY)
