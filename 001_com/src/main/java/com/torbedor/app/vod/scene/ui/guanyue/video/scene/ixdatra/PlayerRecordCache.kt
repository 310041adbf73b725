/*
 * Persists one PlayerRecordData in MMKV under a single key and keeps an in-memory copy once it is
 * loaded. save adds the stored totals onto the new record before writing it, and clear writes a
 * zeroed record.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import com.tencent.mmkv.MMKV

// 本地缓存
object PlayerRecordCache {
    private const val KEY = "player_record_data"
    private var cachedRecord: PlayerRecordData? = null

    fun load(): PlayerRecordData? {
        cachedRecord?.let {
            return it
        }
        return MMKV.mmkvWithID(KEY, 0)
            .decodeParcelable(KEY, PlayerRecordData::class.java)
            .also { cachedRecord = it }
    }

    fun save(record: PlayerRecordData) {
        val newRecord = merge(record)
        cachedRecord = newRecord
        MMKV.mmkvWithID(KEY, 0)
            .encode(KEY, cachedRecord)
    }

    fun merge(record: PlayerRecordData): PlayerRecordData {
        // This changes the passed record in place. For example, stored 300 ms and 2 starts plus an
        // incoming 100 ms and 1 start writes back 400 ms and 3 starts.
        return load().let {
            record.duration += it?.duration ?: 0L
            record.startCount += it?.startCount ?: 0
            record
        }
    }

    fun clear() {
        cachedRecord = PlayerRecordData()
        MMKV.mmkvWithID(KEY, 0)
            .encode(KEY, cachedRecord)
    }
}
