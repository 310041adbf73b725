package app.audio

/** Told of every audio focus change (AudioManager.AUDIOFOCUS_* values). */
interface AudioFocusObserver {
    fun onFocusChange(focusChange: Int)
}
