/*
 * Main-thread runnable that gives a chapter list read from the local cache, together with the raw
 * JSON it came from, to its CachedChapterReader's listener, tagged with that reader's book id and
 * type.
 */
package app.voice.cache;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

class CachedChapterNotifier implements Runnable {
    final List chapters;
    final String content;
    final CachedChapterReader owner;

    CachedChapterNotifier(CachedChapterReader reader, String content, List chapters) {
        this.owner = reader;
        this.content = content;
        this.chapters = chapters;
    }

    @Override
    public void run() {
        final CachedChapterReader caller = this.owner;
        PluginRely.OnChapterLoadListener listener = caller.listener;
        if (listener != null) {
            listener.onFinish(caller.bookId, caller.type, this.content, this.chapters);
        }
    }
}
