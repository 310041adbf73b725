/*
 * Answers a Wi-Fi transfer request with the list of book files found under the book directory.
 * execute walks the directory tree through scanBooks and collects every non-hidden file whose
 * extension matches an entry of ExtensionFileFilter.DOCUMENT_EXTENSIONS, ignoring case. Each match
 * becomes a WifiBook holding its name and length. The list is returned with successCode, or with
 * code -1 and a not-found message when nothing matches.
 */
package com.torbedor.iReader.wifi.action;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.wifi.liteserver.ActionResponse;
import com.torbedor.iReader.wifi.liteserver.LiteHttpConnection;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import app.bookfile.ExtensionFileFilter;

public class GetBookList extends AbsAction {

    /**
     * Created lazily on the first match and filled by every level of the recursion; it stays null
     * when nothing matches.
     */
    ArrayList<WifiBook> books;

    private ArrayList<WifiBook> scanBooks(File fileDir) {
        File[] files = fileDir.listFiles();
        if (files != null) {
            for (int j = 0; j < files.length; j++) {
                if (files[j].isDirectory()) {
                    // The nested call's return value is not used, because it adds into the same
                    // books field.
                    scanBooks(files[j]);
                } else {
                    if (!files[j].isHidden()) {
                        String fileEntireName = files[j].getName();
                        String filetype = FILE.getExt(fileEntireName);
                        //搜索支持的文件类型
                        for (int i = 0; i < ExtensionFileFilter.DOCUMENT_EXTENSIONS.length; ++i) {
                            // break stops at the first matching extension, so each file is added
                            // once.
                            if (filetype.equalsIgnoreCase(ExtensionFileFilter.DOCUMENT_EXTENSIONS[i])) {
                                WifiBook book = new WifiBook();
                                book.bookName = fileEntireName;
                                book.bookSize = files[j].length();
                                if (books == null) {
                                    books = new ArrayList<WifiBook>();
                                }
                                books.add(book);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return books;
    }

    @Override
    public ActionResponse execute(String url, LiteHttpConnection socket) {
        ActionResponse<ArrayList<WifiBook>> response = new ActionResponse<>();
        ArrayList<WifiBook> listBooks = scanBooks(new File(PATH.getBookDir()));
        // A null list and an empty list both produce the failure response.
        if (listBooks != null && listBooks.size() != 0) {
            response.code = successCode;
            response.body = listBooks;
            response.msg = successMsg;
        } else {
            response.code = -1;
            response.body = null;
            response.msg = "未找到书籍";
        }
        return response;
    }

    /**
     * Serialised with these JSON names; scanBooks fills only bookName and bookSize, leaving md5
     * null.
     */
    public static class WifiBook implements Serializable {
        @JSONField(name = "bookName")
        public String bookName;

        @JSONField(name = "bookSize")
        public long bookSize;

        @JSONField(name = "md5")
        public String md5;

    }
}
