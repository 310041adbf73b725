/*
 * Base class for the scan, import and delete tasks. Each subclass implements run() and reports
 * through the Handler passed to the constructor. The constructor creates the Thread that runs this
 * object, and startTask sets the sort type and starts that thread. A Thread can start only once,
 * so calling startTask again throws IllegalThreadStateException. cancel() only raises a flag,
 * which subclasses check between items.
 */
package app.shelf.task;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 扫描、导入文件任务的基类
 *
 */
public abstract class FileTask implements Runnable {


    protected Handler handler;

    protected Thread thread;

    protected ArrayList<FileItem> fileItems = null;

    protected boolean cancelled = false;

    public int processedCount = 0;

    /**
     * 排序方法的类
     */
    protected Comparator sortComparator;

    protected int sortType;

    /**
     * 初始化任务
     */

    public FileTask(Handler mHandler) {
        cancelled = false;
        handler = mHandler;
        thread = new Thread(this);
        processedCount = 0;
    }

    /**
     * 初始化排序方法

     */
    public void setSortType(int sortType) {
        this.sortType = sortType;

        // Types 1, 2 and 3 select the name, size and time comparators. Any other value leaves the
        // previous comparator in place, which is null on a new task.
        switch (sortType) {
        case 1:
            sortComparator = new FileItem.NameComparator();
            break;
        case 2:
            sortComparator = new FileItem.SizeComparator();
            break;
        case 3:
            sortComparator = new FileItem.TimeComparator();
            break;
        default:
            break;
        }
    }

    public void startTask(int sortType) {
        this.cancelled = false;
        this.sortType = sortType;
        setSortType(sortType);
        if (thread != null) thread.start();
    }

    public void cancel() {
        this.cancelled = true;
    }
}
