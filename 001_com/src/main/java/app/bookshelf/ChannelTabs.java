/*
 * Builds the ordered tab list for the bookshelf screen. It always has a shelf tab and a
 * reading-history tab, which is the only tab with a page url. A short-drama tab sits between them
 * only when the cold-read manager reports it enabled.
 */
package app.bookshelf;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;

import java.util.ArrayList;

/**
 * 构建页签
 */
public class ChannelTabs {
    /**
     * 页签对应的下标
     */
    public static final int TYPE_SHELF = 0;
    public static final int TYPE_SHORT_DRAMA = 1;
    public static final int TYPE_HISTORY = 2;

    /**
     * 构建页签
     */
    public static ArrayList<Channel> buildChannels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Channel shelfChannel = new Channel();
        shelfChannel.name = "书架";
        shelfChannel.sortIndex = TYPE_SHELF;
        channels.add(shelfChannel);

        // 构建短剧页签
        if (ColdReadIxdaTraMgr.INSTANCE.isIxdaTraEnabled()) {
            Channel shortDramaChannel = new Channel();
            shortDramaChannel.name = "短剧";
            shortDramaChannel.sortIndex = TYPE_SHORT_DRAMA;
            channels.add(shortDramaChannel);
        }

        // 构建阅读记录页签
        Channel historyChannel = new Channel();
        historyChannel.name = "记录";
        historyChannel.url = "page://main/ReadHistoryFragment";
        // sortIndex keeps the TYPE_ constant, not the list position, so with short drama disabled
        // the history tab sits at position 1 but still has sortIndex 2.
        historyChannel.sortIndex = TYPE_HISTORY;
        channels.add(historyChannel);
        return channels;
    }
}
