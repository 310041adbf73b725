package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so MMKV can store it as a parcel; all fields are var because merge and reset change
 * them in place.
 */
@Parcelize
data class PlayerRecordData(
    var timestamp: String = "",
    var duration: Long = 0,
    var startCount: Int = 0
) : Parcelable
