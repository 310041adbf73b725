/*
 * Runs through every item in ShelfItemManager's item map and moves each into one class: back onto
 * the main shelf when folderName equals the "all class" string, and otherwise into folderName.
 * Each item's class and order are written to the database, and the previous class names it
 * collects are then handed to clearInvalidClass. The fragment's ignoreClick flag is set true
 * before the loop, and the loop stops early if the flag becomes false. When it is done, a done
 * task carrying the moved count is posted to the fragment's handler.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ClassMoveTask implements Runnable {
    final BookImageView coverView;
    final String folderName;
    final Runnable callback;
    final BaseFAVFragment fragment;

    ClassMoveTask(BaseFAVFragment fragment, String folderName, BookImageView coverView, Runnable callback) {
        this.fragment = fragment;
        this.folderName = folderName;
        this.coverView = coverView;
        this.callback = callback;
    }

    @Override
    public void run() {
        int count;
        String tempBookShelf = APP.getString(R.string.bksh_all_class);
        int n;
        LinkedList<String> classLinkedList;
        // The shelf branch compares against the localized "all class" string, so folderName must
        // be that exact text to reach it.
        if (tempBookShelf.equals(folderName)) {
            ConcurrentHashMap<Long, BookShelfBook> itemMap = ShelfItemManager.getInstance().getItemMap();
            Iterator<Map.Entry<Long, BookShelfBook>> it = itemMap.entrySet().iterator();
            count = 0;
            n = DBAdapter.getInstance().queryFirstOrder();
            // New orders start one below the current first order and go down by one per item. For
            // example, if queryFirstOrder returns 10, the items get 9, 8, 7 in the order the map
            // iterates them.
            n = n - 1;
            String oldClassName = "";
            String bookClassName;
            classLinkedList = new LinkedList<>();
            fragment.ignoreClick = true;
            while (it.hasNext() && fragment.ignoreClick) {
                Map.Entry<Long, BookShelfBook> itemEntry = it.next();
                Long itemKey = itemEntry.getKey();
                BookShelfBook bookShelfBook = itemMap.get(itemKey);
                oldClassName = DBAdapter.getInstance().queryShelfItemClassById(itemKey);
                // Folder-type class names are not collected here, so clearInvalidClass never
                // receives them in this branch.
                if (!DBAdapter.isFolderTypeBookShelf(oldClassName)) {
                    if (!classLinkedList.contains(oldClassName)) {
                        classLinkedList.add(oldClassName);
                    }
                }
                bookClassName = "书架";
                bookShelfBook.bookClass = bookClassName;
                ShelfItemManager.getInstance().updateItemFields(bookShelfBook);
                DBAdapter.getInstance().updateBookClass(itemKey, bookClassName);
                //n作为新增位置
                DBAdapter.getInstance().updateShelfItemAll(itemKey, bookClassName, -1, n, 1);
                n--;
                count++;
            }
            // The fragment is told about the move and old classes are cleared before the done task
            // is posted, so the task runs only after the database writes.
            fragment.onItemsMoved();
            DBAdapter.getInstance().clearInvalidClass(classLinkedList);
            fragment.getHandler().post(new ClassMoveToShelfDoneTask(this, count));
        } else {
            ConcurrentHashMap<Long, BookShelfBook> itemMap = ShelfItemManager.getInstance().getItemMap();
            Iterator<Map.Entry<Long, BookShelfBook>> it = itemMap.entrySet().iterator();
            count = 0;
            n = DBAdapter.getInstance().queryFirstInFolderOrder(folderName);
            n = n - 1;
            String oldClassName = "";
            classLinkedList = new LinkedList<>();
            fragment.ignoreClick = true;
            while (it.hasNext() && fragment.ignoreClick) {
                Map.Entry<Long, BookShelfBook> itemEntry = it.next();
                Long itemKey = itemEntry.getKey();
                BookShelfBook bookShelfBook = itemMap.get(itemKey);
                oldClassName = DBAdapter.getInstance().queryShelfItemClassById(itemKey);
                if (!classLinkedList.contains(oldClassName)) {
                    classLinkedList.add(oldClassName);
                }
                // In this branch the item goes through removeFolder instead of updateItemFields, and its
                // bookClass is left unchanged.
                ShelfItemManager.getInstance().removeFolder(itemKey);
                DBAdapter.getInstance().updateBookClass(itemKey, folderName);
                //n作为新增位置
                DBAdapter.getInstance().updateShelfItemAll(itemKey, folderName, n, -1, 3);
                n--;
                count++;
            }
            fragment.onItemsMoved();
            DBAdapter.getInstance().clearInvalidClass(classLinkedList);
            // After the items are in, the target folder itself is moved to the first order.
            DBAdapter.getInstance().pushFolderToFirstOrder(folderName);
            fragment.getHandler().post(new ClassMoveToFolderDoneTask(this, count));
        }
    }
}
