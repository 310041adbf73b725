package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable so MMKV can store it as a parcel; all fields are var because merge and reset change
 * them in place. (Written out by hand: the build has no parcelize plugin.)
 */
data class PlayerRecordData(
    var timestamp: String = "",
    var duration: Long = 0,
    var startCount: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(timestamp)
        dest.writeLong(duration)
        dest.writeInt(startCount)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayerRecordData> = object : Parcelable.Creator<PlayerRecordData> {
            override fun createFromParcel(source: Parcel): PlayerRecordData =
                PlayerRecordData(source.readString() ?: "", source.readLong(), source.readInt())

            override fun newArray(size: Int): Array<PlayerRecordData?> = arrayOfNulls(size)
        }
    }
}
