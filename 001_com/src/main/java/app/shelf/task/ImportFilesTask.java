/*
 * Imports the selected items of a file list into the bookshelf one at a time through
 * BookshelfImporter, on the task's thread. It posts 809 with an adding hint, then 805 carrying the
 * number of imported files in arg1. When built with notification true, it also sends 3002 through
 * APP.
 */
package app.shelf.task;

import android.os.Handler;
import android.os.Message;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

import app.bookfile.BookshelfImporter;

/**
 * 将文件导入书架
 *
 */
public class ImportFilesTask extends FileTask {

    private boolean notifyShelfOnFinish = false;

    /**
     * 构造方法
     *
     * @param mHandler     回调Handler
     * @param mFileItems   导入的目标文件
     */
    public ImportFilesTask(ArrayList<FileItem> mFileItems, Handler mHandler) {
        super(mHandler);
        fileItems = mFileItems;
    }

    public ImportFilesTask(ArrayList<FileItem> mFileItems, Handler mHandler, boolean notification) {
        super(mHandler);
        fileItems = mFileItems;
        notifyShelfOnFinish = notification;
    }

    @Override
    public void run() {
    	// t starts as a timestamp and is turned into the elapsed milliseconds shown in the closing
    	// log line.
    	long t = System.currentTimeMillis();
        LOG.I("LOG", "---------Thread Local File Add 2 Shelf---------------");
        Message msg = handler.obtainMessage();
        msg.arg1 = 5;
        msg.obj = APP.getString(R.string.tip_add_book);
        msg.what = 809;
        handler.sendMessage(msg);

        BookshelfImporter importer = new BookshelfImporter();
        if (fileItems != null && fileItems.size() > 0) {
        	// The size is read once, before the loop, so the list must keep its length while the
        	// import runs.
        	int len = fileItems.size();
            for (int i = 0; i < len; i++) {
            	if (cancelled) break;
            	
            	FileItem item = fileItems.get(i);
                // Null items, unselected items and items whose import returns false are left
                // unchanged and not counted. Imported items are deselected and flagged mImport, so
                // a second pass over the same list skips them.
                if (item != null && item.mSelected && importer.importBook(item, false, false)){
                    item.mSelected = false;
                    item.mImport = true;
                    processedCount++;
                }
            }
        }
        t = System.currentTimeMillis() - t;
        LOG.I("LOG", "---------Thread Local File Add 2 Shelf-  end --" + t);
        msg = handler.obtainMessage();
        msg.what = 805;
        // processedCount was set to zero by FileTask's constructor, and a task runs only once, so
        // this count covers this run alone.
        msg.arg1 = processedCount;	// 返回导入成功的文件数量
        handler.sendMessage(msg);
        
        if (notifyShelfOnFinish) {
        	Message shelfMsg = new Message();
        	shelfMsg.what = 3002;
        	shelfMsg.obj = 0;
        	APP.sendMessage(shelfMsg);
        }
    }
}
