package com.torbedor.iReader.JNI.reflect

/**
 * What the reading page's watch-video-for-no-ads entry shows: nothing ([Offline],
 * [ForbidWithoutTimer], [ForbidWithTimer] while no-ad time runs, [Wait] while the task is
 * fetched), or its text ([Normal], [Limit] when the no-ad time is about to end, [Force] when the
 * task is done and no no-ad time is left).
 */
sealed class NoDisturbTip {
    /**
     * The cases hold no data, and two instances are not equal, so test them with is, not ==.
     */
    class Offline : NoDisturbTip()
    class ForbidWithoutTimer : NoDisturbTip()
    class ForbidWithTimer : NoDisturbTip()
    class Wait : NoDisturbTip()
    class Normal : NoDisturbTip()
    class Limit : NoDisturbTip()
    class Force : NoDisturbTip()
}
