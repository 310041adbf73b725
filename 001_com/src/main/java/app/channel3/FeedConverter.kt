package app.channel3

import app.local.LocalChannelItemModel
import app.local.LocalSection
import app.local.IxdaTra
import app.local.Tag

object FeedConverter {
    private fun mapUser(user: ChannelItemModel): LocalChannelItemModel =
        LocalChannelItemModel(
            keyId = user.keyValue.orEmpty(),
            title = user.titleValue.orEmpty(),
            url = user.urlValue.orEmpty(),
            icon = user.iconValue.orEmpty(),
            cateIds = user.cateIdsValue.orEmpty()
        )

    private fun mapCard(item: PopupTimeConfig.ApiItem): IxdaTra {
        // Null tags and empty tag values are dropped rather than kept as blank Tag entries.
        val itemTags = item.tags.orEmpty().mapNotNull { tag: PopupTimeConfig.ApiMediaTag? ->
            tag?.tagValue?.takeIf { it.isNotEmpty() }?.let { Tag(it) }
        }
        // A missing id maps to -1 and missing counts to 0, so a card with id -1 had no id in the
        // source item.
        return IxdaTra(
            id = item.id ?: -1,
            name = item.firstChapter.orEmpty(),
            currentCount = item.currentCount ?: 0,
            targetCount = item.targetCount ?: 0,
            pic = item.coverUrl.orEmpty(),
            totalNumber = item.completeStatus ?: 0,
            shipinName = item.movieClipsCover.orEmpty(),
            shipinLink = item.movieClipsUrlH264.orEmpty(),
            shipinLinkH265 = item.movieClipsUrlH265.orEmpty(),
            firstChapterUrl = item.firstChapterUrl.orEmpty(),
            collectNum = item.collectCount ?: 0,
            favorNum = item.favorCount ?: 0,
            isFavor = item.favored ?: false,
            isCollect = item.collected ?: false,
            introduce = item.introduce.orEmpty(),
            tags = itemTags
        )
    }

    /**
     * Absent fields become empty strings, false, or -1 for contentType; null items are dropped, so
     * data can be empty.
     */
    private fun mapFeedEntry(entry: PopupTimeConfig.ApiFeedEntry): LocalSection =
        LocalSection(
            keyId = entry.id.orEmpty(),
            resourceType = entry.resourceType.orEmpty(),
            template = entry.componentType.orEmpty(),
            contentType = entry.contentType ?: -1,
            title = entry.title.orEmpty(),
            desc = entry.desc.orEmpty(),
            showMore = entry.showMore ?: false,
            moreUrl = entry.moreUrl.orEmpty(),
            moreTitle = entry.moreTitle.orEmpty(),
            source = entry.isHistoryShow ?: false,
            sourceId = entry.showInfo.orEmpty(),
            data = entry.items.orEmpty().mapNotNull { item: PopupTimeConfig.ApiItem? ->
                item?.let { mapCard(it) }
            }
        )

    /**
     * A null model or null list yields an empty list; null users are skipped.
     */
    fun mapUsers(model: ChannelModel?): List<LocalChannelItemModel> =
        model?.listValue.orEmpty().mapNotNull { it?.let(::mapUser) }

    fun mapFeedItems(config: PopupTimeConfig?): List<LocalSection> {
        val result = mutableListOf<LocalSection>()
        config?.feedEntries.orEmpty().forEach { entry: PopupTimeConfig.ApiFeedEntry? ->
            val items = entry?.items
            // Entries that are null or have a null or empty items list produce no section at all,
            // unlike mapFeedEntry, which would still build a section with empty data.
            if (entry != null && !items.isNullOrEmpty()) {
                // A "billboard_one_feed" entry is split into one section per non-null item, each
                // repeating the entry's header fields and holding a single card, so three items
                // give three sections that share one keyId.
                if (entry.componentType == "billboard_one_feed") {
                    val bannerItems = items.mapNotNull { sub: PopupTimeConfig.ApiItem? ->
                        sub?.let {
                            LocalSection(
                                keyId = entry.id.orEmpty(),
                                resourceType = entry.resourceType.orEmpty(),
                                template = entry.componentType.orEmpty(),
                                contentType = entry.contentType ?: -1,
                                title = entry.title.orEmpty(),
                                desc = entry.desc.orEmpty(),
                                showMore = entry.showMore ?: false,
                                moreUrl = entry.moreUrl.orEmpty(),
                                moreTitle = entry.moreTitle.orEmpty(),
                                source = entry.isHistoryShow ?: false,
                                sourceId = entry.showInfo.orEmpty(),
                                data = listOf(mapCard(it))
                            )
                        }
                    }
                    result.addAll(bannerItems)
                } else {
                    val mapped = mapFeedEntry(entry)
                    result.add(mapped)
                }
            }
        }
        // Section order follows the feed order, with split billboard sections kept in their items'
        // order.
        return result
    }
}
