/*
 * Converts a drama episode item into the two records kept for it, a bookshelf entry and a
 * read-history entry. Both are tagged with type 31 and stamped with the current time, and the
 * history entry also belongs to the signed-in user.
 */
package com.torbedor.iReader.bookshelf.coldread

import app.ixdatra.IxdaTraDetail
import com.torbedor.iReader.bookshelf.item.BookshelfItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.history.model.ReadHistoryModel

/**
 * The bookshelf entry takes the play id and name as its book, the current count as its total
 * chapters, and the episode order as its chapter index.
 */
fun IxdaTraDetail.EpisodeItem.toBookshelfItem(): BookshelfItem {
    return BookshelfItem.Builder()
            .setBookId(playId)
            .setBookName(playName)
            .setTotalChapterCount(currentCount)
            .setChapterIndex(order)
            .setUpdateTime(System.currentTimeMillis())
            .setType(31)
            .build()
}

fun IxdaTraDetail.EpisodeItem.toReadHistory() : ReadHistoryModel {
    val model = ReadHistoryModel()
    // The user name is read when the conversion runs, so the record belongs to whoever is signed
    // in at that moment.
    model.userId = PluginRely.getUserName()
    model.bookId = playId.toString()
    model.bookName = playName
    model.chapIndex = order
    // The read position stores the episode id as a string, while the chapter index keeps the
    // episode's order.
    model.readposition = id.toString()
    model.mTotalChapterCount = currentCount
    model.type = 31
    model.updateTime = System.currentTimeMillis()
    return model
}
