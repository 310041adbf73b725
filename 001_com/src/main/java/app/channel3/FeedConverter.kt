/*
 * Converts nullable network models into local models, replacing every missing value with a fixed
 * default so callers never see null. mapFeedItems walks the sections of a ContentStore in order. A
 * "billboard_one_feed" section is split into one section per card. Any other section goes through
 * mapFeedEntry, which turns each card into a LocalIxdaTra with mapCard. mapUsers handles a
 * ChannelModel's item list on its own, and the object keeps no state between calls.
 */
package app.channel3

import app.local.LocalChannelItemModel
import app.local.LocalSection
import app.local.LocalIxdaTra
import app.local.LocalTag

object FeedConverter {
    /**
     * Each missing string field becomes an empty string, so a user with no data still maps to a
     * valid item.
     */
    private fun mapUser(user: ChannelItemModel): LocalChannelItemModel =
        LocalChannelItemModel(
            key = user.keyValue.orEmpty(),
            title = user.titleValue.orEmpty(),
            url = user.urlValue.orEmpty(),
            icon = user.iconValue.orEmpty(),
            cateIds = user.cateIdsValue.orEmpty()
        )

    private fun mapCard(item: ContentStore.IxdaTra): LocalIxdaTra {
        // Null tags, tags with null text and tags with empty text are all dropped; for example,
        // the tags [null, "", "drama"] give a single LocalTag("drama").
        val itemTags = item.contentTag.orEmpty().mapNotNull { tag: ContentStore.Tag? ->
            tag?.tag?.takeIf { it.isNotEmpty() }?.let { LocalTag(it) }
        }
        // A missing id becomes -1, which cannot be mistaken for a real id of 0. Counts and
        // completeStatus default to 0, flags to false and strings to empty.
        return LocalIxdaTra(
            id = item.id ?: -1,
            ixdaTraName = item.ixdaTraName.orEmpty(),
            currentCount = item.currentCount ?: 0,
            targetCount = item.targetCount ?: 0,
            coverUrl = item.coverUrl.orEmpty(),
            completeStatus = item.completeStatus ?: 0,
            movieClipsCover = item.movieClipsCover.orEmpty(),
            movieClipsUrlH264 = item.movieClipsUrlH264.orEmpty(),
            movieClipsUrlH265 = item.movieClipsUrlH265.orEmpty(),
            firstChapterUrl = item.firstChapterUrl.orEmpty(),
            collectCount = item.collectCount ?: 0,
            favorCount = item.favorCount ?: 0,
            favored = item.favored ?: false,
            collected = item.collected ?: false,
            introduce = item.introduce.orEmpty(),
            contentTag = itemTags
        )
    }

    /**
     * Absent fields become empty strings, false, or -1 for contentType; null items are dropped, so
     * shortPlayerList can be empty.
     */
    private fun mapFeedEntry(entry: ContentStore.Section): LocalSection =
        LocalSection(
            id = entry.id.orEmpty(),
            resourceType = entry.resourceType.orEmpty(),
            componentType = entry.componentType.orEmpty(),
            contentType = entry.contentType ?: -1,
            title = entry.title.orEmpty(),
            desc = entry.desc.orEmpty(),
            showMore = entry.showMore ?: false,
            moreUrl = entry.moreUrl.orEmpty(),
            moreTitle = entry.moreTitle.orEmpty(),
            isHistoryShow = entry.isHistoryShow ?: false,
            showInfo = entry.showInfo.orEmpty(),
            shortPlayerList = entry.shortPlayerList.orEmpty().mapNotNull { item: ContentStore.IxdaTra? ->
                item?.let { mapCard(it) }
            }
        )

    /**
     * A null model or a null list gives an empty list, and null entries in the list are skipped.
     */
    fun mapUsers(model: ChannelModel?): List<LocalChannelItemModel> =
        model?.listValue.orEmpty().mapNotNull { it?.let(::mapUser) }

    /**
     * The output keeps the order of the input sections. A null config or a null section list gives
     * an empty result.
     */
    fun mapFeedItems(config: ContentStore?): List<LocalSection> {
        val result = mutableListOf<LocalSection>()
        config?.section.orEmpty().forEach { entry: ContentStore.Section? ->
            val items = entry?.shortPlayerList
            // A null section, or one whose card list is null or empty, is left out entirely, even
            // if its header fields are set. A list holding only nulls still passes this check.
            if (entry != null && !items.isNullOrEmpty()) {
                // A "billboard_one_feed" entry is split into one section per non-null item, each
                // repeating the entry's header fields and holding a single card, so three items
                // give three sections that share one id.
                if (entry.componentType == "billboard_one_feed") {
                    // Null cards are skipped here, so [null, a] gives one section and [null] gives
                    // none.
                    val bannerItems = items.mapNotNull { sub: ContentStore.IxdaTra? ->
                        sub?.let {
                            // The header fields are copied with the same defaults that
                            // mapFeedEntry uses, so both paths give sections of the same shape.
                            LocalSection(
                                id = entry.id.orEmpty(),
                                resourceType = entry.resourceType.orEmpty(),
                                componentType = entry.componentType.orEmpty(),
                                contentType = entry.contentType ?: -1,
                                title = entry.title.orEmpty(),
                                desc = entry.desc.orEmpty(),
                                showMore = entry.showMore ?: false,
                                moreUrl = entry.moreUrl.orEmpty(),
                                moreTitle = entry.moreTitle.orEmpty(),
                                isHistoryShow = entry.isHistoryShow ?: false,
                                showInfo = entry.showInfo.orEmpty(),
                                shortPlayerList = listOf(mapCard(it))
                            )
                        }
                    }
                    result.addAll(bannerItems)
                } else {
                    // For every other component type, the section stays whole with all its
                    // non-null cards. If all its cards are null, the card list is empty.
                    val mapped = mapFeedEntry(entry)
                    result.add(mapped)
                }
            }
        }
        return result
    }
}
