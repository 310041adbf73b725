/*
 * Handles the HTTP response to a chapter-list request from VoiceCache.loadChapterList. A failure
 * event reaches the listener as either a network error or a request error. A response event is
 * parsed into ChapterBeans, and each one is filled with book id, type and local file path. The raw
 * JSON is then written to the cache file in the background, and the list is delivered on the main
 * thread through NetChapterNotifier.
 */
package app.voice.cache;

import android.accounts.NetworkErrorException;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.List;

import org.json.JSONException;

class NetChapterListener implements OnHttpEventListener {
    final PluginRely.OnChapterLoadListener listener;
    final String path;
    final int type;
    final int bookId;

    NetChapterListener(int bookId, int type, String path, PluginRely.OnChapterLoadListener listener) {
        this.bookId = bookId;
        this.type = type;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
        // Only event 0 (failure) and event 5 (string response) are acted on; codes 1 to 4 and
        // anything else return with no callback.
        switch (eventType) {
            case 0:
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // A net type of -1 is read as offline and produces a
                            // NetworkErrorException; otherwise the listener gets a generic request
                            // error.
                            if (PluginRely.getNetType() == -1) {
                                listener.onError(new NetworkErrorException("请检查网络连接是否正常"));
                            } else {
                                listener.onError(new Exception("章节请求错误"));
                            }
                        }
                    }
                });
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                return;
            case 5:
                try {
                    final String json = (String) data;
                    final List<ChapterBean> chapterList = VoiceCache.parseChapterList(json);
                    // An empty list or a null parse result is turned into a JSONException so it
                    // follows the same error path as bad JSON, and in that case the cache file is
                    // not written.
                    if (chapterList == null || chapterList.size() == 0) {
                        throw new JSONException("章节个数为0");
                    }
                    for (ChapterBean chapterBean : chapterList) {
                        if (chapterBean != null) {
                            chapterBean.mBookId = bookId;
                            chapterBean.mType = type;
                            chapterBean.mFilePath = VoiceDownloadManager.getInstance().getPathManager(type).getChapterFilePath(String.valueOf(bookId), chapterBean.mChapterId);
                        }
                    }
                    // The raw response is cached, not the filled-in beans, so CachedChapterReader
                    // later reparses it and fills the same fields itself.
                    VoiceCache.writeCacheAsync(path, json);
                    IreaderApplication.getInstance().getMainHandler().post(new NetChapterNotifier(this, json, chapterList));
                    return;
                } catch (final Exception e) {
                    e.printStackTrace();
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                    return;
                }
        }
    }
}
