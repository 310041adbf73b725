/*
 * Background thread that removes downloaded cartoon pages of one book. For each page id it deletes
 * the cached file, calls removePage, logs an event and cancels that page's download task. After
 * the loop it calls deleteBook for the book and sends message 202 with the list of ids it
 * processed.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.download.CartoonDownloadHelper;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.ui.CartoonStatistics;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;

public class CartoonDeleteTask extends Thread
{
    private String mBookId;

    private ArrayList<Integer> mPageIds;

    /**
     * Read before each page, so calling cancel stops the loop after the page in progress.
     */
    private boolean mCancel;

    public CartoonDeleteTask(String bookId, ArrayList<Integer> pageIds)
    {
        mBookId = bookId;
        mPageIds = pageIds;
        mCancel = false;
    }

    public void cancel()
    {
        mCancel = true;
    }

    @Override
    public void run()
    {
        // A null list counts as empty, so only deleteBook and the message with an empty list
        // happen.
        int size = mPageIds == null ? 0 : mPageIds.size();
        ArrayList<Integer> deleteIds = new ArrayList<Integer>();
        for (int i = 0; i < size && !mCancel; i++)
        {
            int id = mPageIds.get(i);
            // 删除文件
            String cachePath = PATH.getPaintPath(mBookId, String.valueOf(id));
            FILE.deleteFileSafe(new File(cachePath));
            // 更新下载信息
            CartoonDownloadHelper.getInstance().removePage(mBookId, id);
            // 统计
            CartoonStatistics.logEvent("Cartoon_Download_Edit", id);
            // 取消该章的下载任务
            CartoonDownloadManager.getInstance().cancelTask(mBookId, id);

            deleteIds.add(id);
        }
        // This runs even after cancel, and then only the pages handled so far are reported.
        CartoonDownloadHelper.getInstance().deleteBook(mBookId);

        // 通知已删除的页
        APP.sendMessage(202, deleteIds);
    }
}
