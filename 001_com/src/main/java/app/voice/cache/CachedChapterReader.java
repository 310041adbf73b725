/*
 * Reads a cached chapter-list file off the main thread (VoiceCache.loadChapterList starts it on a
 * new Thread) and parses it. Each chapter gets its book id, type and local audio file path, and
 * the list is posted through CachedChapterNotifier to the main thread. An empty file, a null parse
 * result or a thrown exception all end without any listener call.
 */
package app.voice.cache;

import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import java.util.List;

class CachedChapterReader implements Runnable {
    final int bookId;
    final int pageSize;
    final int type;
    final PluginRely.OnChapterLoadListener listener;
    final String path;
    final int cacheMode;

    CachedChapterReader(String path, int cacheMode, int pageSize, int bookId, int type, PluginRely.OnChapterLoadListener listener) {
        this.path = path;
        this.cacheMode = cacheMode;
        this.pageSize = pageSize;
        this.bookId = bookId;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void run() {
        String json = FILE.read(this.path);
        if(!TextUtils.isEmpty(json)){
            try{
                List<ChapterBean> chapterList = VoiceCache.parseChapterList(json);
                if(chapterList == null){
                    return;
                }
                // In NET_ONLY mode a cached list shorter than pageSize counts as incomplete and is
                // dropped silently; for example, 15 cached chapters with pageSize 20 give no
                // callback.
                if(this.cacheMode == HttpChannel.CacheMode.NET_ONLY.getRequstType())
                {
                    if(chapterList.size() < this.pageSize){
                        return;
                    }
                }
                for(ChapterBean chapterBean : chapterList){
                    if(chapterBean != null){
                        chapterBean.mBookId = bookId;
                        chapterBean.mType = type;
                        // The path manager for this type builds the path from the book id and
                        // chapter id, so a downloaded chapter's audio can be found locally.
                        chapterBean.mFilePath = VoiceDownloadManager.getInstance().getPathManager(type).getChapterFilePath(String.valueOf(bookId),chapterBean.mChapterId);
                    }
                }
                IreaderApplication.getInstance().getMainHandler().post(new CachedChapterNotifier(this,json,chapterList));

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
