package app.convert.playsession

import java.util.TimerTask

/**
 * The minute tick of [PlaySessionTracker]: each run while the app is in the foreground counts one
 * more minute of the play session; runs while it is in the background count nothing.
 */
class PlaySessionTask : TimerTask() {
    override fun run() {
        // Background runs still fire but add nothing, so that time is skipped, not made up later.
        if (!PlaySessionTracker.paused) {
            PlaySessionTracker.sessionCounter++
        }
    }
}
