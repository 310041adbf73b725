/*
 * Extensions that turn an episode item into an Episode model and that read or update its follow
 * (playCollect) and like (favor) state for display. The follow and like helpers accept a null
 * receiver.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import app.ixdatra.IxdaTraDetail
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.Episode

fun IxdaTraDetail.EpisodeItem.toEpisodeModel(): Episode {
    return Episode(this.currentCount, this.playName, this.order, this.playId, this.playCompleteStatus)
}

fun IxdaTraDetail.EpisodeItem?.formatFollowCount(): String {
    if(this?.playCollect != null && playCollect!!.count > 0) {
        // From 10000 up, the count is shown in units of 10000 with one decimal. For 12345, integer
        // division by 1000 gives 12, and 12 / 10f gives 1.2, so the result is "1.2万".
        return if(playCollect!!.count >= 10000) {
            (playCollect!!.count / 1000 / 10f).toString() + "万"
        } else {
            playCollect!!.count.toString()
        }
    }
    // A null item, a missing playCollect, or a count of zero or less shows this label instead of a
    // number.
    return "追剧"
}

fun IxdaTraDetail.EpisodeItem?.isFollowed(): Boolean {
    if(this?.playCollect != null && this.playCollect!!.status) {
        return true
    }
    return false
}

fun IxdaTraDetail.EpisodeItem?.formatLikeCount(): String {
    if(this?.favor != null && favor.count > 0) {
        return if(favor.count >= 10000) {
            (favor.count / 1000 / 10f).toString() + "万"
        } else {
            favor.count.toString()
        }
    }
    return "点赞"
}

fun IxdaTraDetail.EpisodeItem?.isLiked(): Boolean {
    if(this?.favor != null && favor.status) {
        return true
    }
    return false
}

/**
 * Sets the status and moves the count by one in the same direction. It does not compare with the
 * previous status, so calling it twice with true raises the count by two.
 */
fun IxdaTraDetail.EpisodeItem?.setFollowState(followed: Boolean) {
    this?.playCollect?.status = followed
    this?.playCollect?.let {
        if (followed) {
            it.count++
        } else {
            it.count--
        }
    }
}

fun IxdaTraDetail.EpisodeItem?.setLikeState(followed: Boolean) {
    this?.favor?.status = followed
    this?.favor?.let {
        if (followed) {
            it.count++
        } else {
            it.count--
        }
    }
}
