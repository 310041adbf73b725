/*
 * Static helpers for the comic reader. They start the reader, chapter-list and selection screens
 * with the matching intent extras and flags, and turn header and chapter-list JSON into
 * CartoonPaintHead pages and ParserPaints chapters. They also create or refresh a comic's
 * bookshelf record through DBAdapter. parseHeader2 renumbers pages from 1 and cuts each page for
 * which isTall() holds into slices up to 1000 high, so its page list can be longer than the JSON
 * list. When a record is created, the insert methods encode the reading position with
 * setReadPosition, write through saveBook and report the outcome to CartoonHelper.setIsNewInsert.
 * The only mutable shared state here is the lazily built decode-options object.
 */
package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画工具类
 */
public class CartoonUtil {

    /**
     * 通用Key常量
     */
    public static final String BOOKNAME = "bookName";
    /**
     * Keys of the chapter-list JSON read by parsePaints: BOOKNAME through TIMESTAMP are fields of
     * its attr object, FREECP and CHAPTERS are top-level arrays, and ID, CHAPTERNAME and SIZE are
     * fields of each chapter entry; BOOKNAME is also the extra key openChapters uses for the name.
     */
    public static final String BOOKID = "bookId";
    public static final String ATTR = "attr";
    public static final String TOTALCP = "totalcp";
    public static final String AUTHOR = "author";
    public static final String CS = "cs";
    public static final String VERSION = "version";
    public static final String FREECP = "freecp";
    public static final String CHAPTERS = "chapters";
    public static final String ID = "id";
    public static final String CHAPTERNAME = "chapterName";
    public static final String SIZE = "size";
    public static final String TIMESTAMP = "timestamp";

    /**
     * KEY_BOOK_ID holds the same text as BOOKID, and KEY_READ_TYPE the same as KEY_READ_TYPE_ALT,
     * so either name of a pair yields one key.
     */
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_INITIAL_OPEN_TYPE = "initialOpenType";
    public static final String KEY_CUSTOM_OPEN_TYPE = "customOpenType";
    public static final String KEY_READ_TYPE = "readType";
//书籍状态常量
    public static final int STATE_COMPLETE = 0x1111;
//阅读位置常量
    private static final String PAGE_INFO_START = "$##";
    /**
     * Together with PAGE_INFO_START and SEPARATOR these wrap the reading position written by
     * setReadPosition and read back by parseReadPosition, so the three must stay in step.
     */
    private static final String PAGE_INFO_END = "##$";
    private static final String SEPARATOR = "-";

    public static final int INTERVAL_MS = 2000;

    public static final int DEFAULT_COUNT = 8;

    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;
    public static final int FLAG_DEFAULT = 1;

    public static final int ERROR_CODE = -100009;

    public static final String ERR_NULL_CARTOON_ID = "cartoonId is null";
    public static final String ERR_FILE_NOT_EXIST = "File is No exsit";
    public static final String ERR_PARSE_FAILED = "File is Parser Error";

    public static final String KEY_DISPLAY_NAME = "displayName";
    /**
     * Header keys read by parseHeader2; KEY_BOOK_ID_STR is "bookID" with a capital D, unlike the
     * "bookId" field of the chapter-list attr object.
     */
    public static final String KEY_BOOK_ID_STR = "bookID";
    public static final String KEY_BOOK_NAME = "bookName";

    /**
     * Keys of the chapter header object (chapID, chapName, epubURL, pageList) and of each entry in
     * its pageList array (index, type, width, height, url, size).
     */
    public static final String KEY_CHAP_ID = "chapID";
    public static final String KEY_CHAP_NAME = "chapName";
    public static final String KEY_PAGE_COUNT = "pageCount";
    public static final String KEY_EPUB_URL = "epubURL";
    public static final String KEY_PAGE_LIST = "pageList";
    public static final String KEY_INDEX = "index";
    public static final String KEY_TYPE = "type";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_URL = "url";
    public static final String KEY_SIZE = "size";
    public static final String KEY_READ_TYPE_ALT = "readType";
    public static final String KEY_OPEN_TYPE = "openType";

    public static final int REQUEST_CODE_CARTOON = 4352;
    public static final int OPEN_TYPE_NORMAL = 1;
    public static final int OPEN_TYPE_CUSTOM = 3;

    /**
     * Created on the first getDecodeOptions call; every caller receives this same instance, so a
     * change one caller makes to it is seen by every later decode that uses it.
     */
    private static BitmapFactory.Options sDecodeOptions;

    /**
     * 打开指定页的漫画（包含页数校正逻辑）
     * 封装ActivityCartoon启动逻辑，处理页数、启动标志、请求码
     *
     * @param cartoonId   漫画ID
     * @param chapterId   章节ID
     * @param pageNum     页码
     * @param isNewTask   是否新任务
     * @param requestCode       请求码
     */
    public static final void openCartoon(int cartoonId, int chapterId, int pageNum, boolean isNewTask, int requestCode) {
        // 章节ID校正：非法值默认设为1
        if (chapterId < 1) {
            // The chapter ID is raised to 1 before the zero check, so a chapter of 0 or below
            // opens chapter 1.
            chapterId = 1;
        }
        // 参数校验：关键ID非0，页数有效，否则提示错误并发送错误事件
        if (cartoonId == 0 || chapterId == 0 || pageNum == 0) {
            // A zero comic ID or page number rejects the request: the user sees an error toast and
            // message 920045 is posted instead of starting the reader.
            APP.showToast(R.string.book_open_error);
            APP.sendEmptyMessage(920045);
            return;
        }
        // 页码校正：非法值默认设为1
        if (pageNum < 1) {
            // Negative page numbers pass the check above and open page 1.
            pageNum = 1;
        }

        // 构建Intent并传递参数
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityCartoon.class);
        // The comic ID travels as a String under "cartoonId", while chapter and page travel as
        // ints under "paintId" and "pageId", so reading them back needs the matching getter types.
        intent.putExtra("cartoonId", String.valueOf(cartoonId));
        intent.putExtra("paintId", chapterId);
        intent.putExtra("pageId", pageNum);

        // 非新任务时设置单顶启动标志
        if (!isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // 清理顶层Activity，确保目标页唯一
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 区分启动方式：带请求码/普通启动
        if (requestCode == 0) {
            // A request code of 0 means no result is wanted; openCartoonWithFlags and
            // openCartoonDefault always pass 0, while openCartoonWithResult passes its caller's
            // code through.
            APP.startActivity(intent);
        } else {
            APP.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 从PaintHead对象打开漫画
     *
     * @param head 章节头部信息（包含PaintHead）
     */
    public static final void openCartoonFromHead(CartoonHeadResult head) {
        // Both the result and its head must be present; the head's book ID string must then be
        // numeric, since Integer.parseInt throws NumberFormatException otherwise.
        if (head == null || head.mHead == null) {
            APP.showToast(R.string.book_open_error);
            return;
        }
        CartoonPaintHead mHead = head.mHead;
        // Always opens page 1 of the head's chapter, reusing a reader on top, with no request
        // code.
        CartoonUtil.openCartoon(Integer.parseInt(mHead.mBookId), mHead.mChapID, 1, false, 0);
    }

    /**
     * 显示指定漫画的选集弹窗
     */
    public static final void showSelectionsFragment(String cartoonId, String bookName, int currentChapterId) {
        // 防快速重复点击（1500ms内只允许一次）
        if (Util.inQuickClick(1500L)) {
            return;
        }
        SelectionsFragment fragment = new SelectionsFragment();
        Bundle bundle = new Bundle();
        // The page router receives this bundle: the comic ID under "id", request type 28 and
        // totalCount -1.
        bundle.putString("id", cartoonId);
        bundle.putInt("reqType", 28);
        bundle.putInt("totalCount", -1);
        fragment.setArguments(bundle);
        PageRouter.startPageInternal(true, APP.getCurrActivity(), PageRouter.buildPageUrl("SelectionsFragment"), bundle, -1, true);
    }

    /**
     * 打开指定漫画的章节列表页
     */
    public static final void openChapters(String cartoonId, int currentChapterId, String bookName) {
        Intent intent = new Intent(APP.getAppContext(), ActivityCartoonChapters.class);
        intent.putExtra("cartoonId", cartoonId);
        intent.putExtra(BOOKNAME, bookName);
        intent.putExtra("readingChapterId", currentChapterId);
        APP.startActivity(intent);
    }

    /**
     * 打开本地格式的漫画文件
     */
    public static final boolean openLocalCartoonFile(String zypFilePath) {
        // The file's properties come from the native layout core; only a file it reports as a
        // comic is handled here, anything else returns false.
        Book_Property bookProperty = LayoutCore.getFileBookProperty(zypFilePath);
        if (bookProperty != null && bookProperty.isZYCartoon()) {
            int cartoonId = bookProperty.getBookId();
            int paintId = bookProperty.getCartoonPaintId();
            String targetPaintPath = PATH.getPaintPath(String.valueOf(cartoonId), String.valueOf(paintId));
            // The file is moved to the standard path for its comic ID and chapter ID only if
            // nothing is there yet; otherwise the source file is left in place.
            if (!FILE.isExist(targetPaintPath)) {
                FILE.rename(zypFilePath, targetPaintPath);
            }

            // Opens the chapter at page 1 with request code 0, which openCartoon turns into a
            // plain start.
            openCartoonWithResult(bookProperty.getBookId(), paintId, 1, 0);
            return true;
        }
        return false;
    }

    /**
     * 解析漫画头部信息（支持长页面切割）
     */
    public static final CartoonPaintHead parseHeader2(String jsonResult) {
        // Null or empty input returns null, as does any JSONException below.
        if (StringUtil.isEmpty(jsonResult)) {
            return null;
        }

        CartoonPaintHead paintHead = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            paintHead = new CartoonPaintHead();

            // 基础信息解析
            paintHead.mBookId = jsonObject.getString(KEY_BOOK_ID_STR);
            paintHead.mBookName = jsonObject.getString(KEY_BOOK_NAME);
            paintHead.mChapID = jsonObject.getInt(KEY_CHAP_ID);
            paintHead.mChapName = jsonObject.getString(KEY_CHAP_NAME);
            paintHead.mEpubURL = jsonObject.optString(KEY_EPUB_URL);
            paintHead.mReadType = jsonObject.optInt(KEY_READ_TYPE);
            paintHead.mOpenType = jsonObject.optInt(KEY_OPEN_TYPE);

            // 页面列表解析
            JSONArray pageArray = jsonObject.getJSONArray(KEY_PAGE_LIST);
            if (null != pageArray && pageArray.length() > 0) {
                List<CartoonPaintHead.Page> resultPages = new ArrayList<>();
                int totalCount = pageArray.length();
                // Running count of emitted pages; each output page takes the next number, so
                // indices run 1, 2, 3 and so on, whatever index values the JSON held.
                int pageIndex = 0; // 从0开始计数，用于生成唯一pageIndex

                // 遍历原始页面列表
                for (int i = 0; i < totalCount; i++) {
                    CartoonPaintHead.Page page = new CartoonPaintHead.Page(paintHead);
                    JSONObject pageJson = pageArray.getJSONObject(i);

                    // 解析基础字段
                    page.pageIndex = pageJson.getInt(KEY_INDEX); // 原始索引
                    page.pageUrl = pageJson.getString(KEY_TYPE);
                    page.pageTitle = pageJson.getString(KEY_URL);
                    page.width = pageJson.getInt(KEY_WIDTH);
                    page.height = pageJson.getInt(KEY_HEIGHT); // 原始高度
                    page.leftMargin = pageJson.optInt(KEY_SIZE);
                    page.paintHead = paintHead;

                    // Before renumbering, topMargin keeps the JSON index, rotation is 0 and
                    // orientation the full height: the same slots slices use for their source
                    // index and their start and end offsets.
                    page.topMargin = page.pageIndex;
                    page.rotation = 0;
                    page.orientation = page.height;

                    // 检测高页面并切换阅读类型
                    if (page.isTall()) {
                        // One tall page is enough to switch the whole chapter header to the line
                        // reading type; later pages do not switch it back here.
                        paintHead.changeReaderTypeToLine();
                    }

                    if (page.isTall()) {
                        // 长页面切割逻辑（核心）
                        final int remainder = page.height % 1000; // 剩余高度
                        final int divisor = page.height / 1000;   // 切割份数
                        int splitIndex = 0; // 切割子页索引

                        // 拆分完整块
                        for (; splitIndex < divisor; splitIndex++) {
                            // Each slice copies the source's image fields and keeps its JSON index
                            // in topMargin; the original tall Page object itself is not added to
                            // the result.
                            CartoonPaintHead.Page splitPage = new CartoonPaintHead.Page(paintHead);
                            splitPage.pageUrl = page.pageUrl;
                            splitPage.width = page.width;
                            splitPage.pageTitle = page.pageTitle;
                            splitPage.topMargin = page.pageIndex; // 原始页面索引
                            splitPage.height = 1000;
                            splitPage.pageIndex = pageIndex + splitIndex + 1; // 新索引自增
                            splitPage.rotation = splitIndex * 1000;
                            splitPage.orientation = splitPage.rotation + 1000;
                            splitPage.leftMargin = page.leftMargin;
                            splitPage.paintHead = paintHead;
                            resultPages.add(splitPage);
                        }

                        // 处理剩余高度
                        if (remainder != 0) {
                            CartoonPaintHead.Page remainPage = new CartoonPaintHead.Page(paintHead);
                            remainPage.pageUrl = page.pageUrl;
                            remainPage.width = page.width;
                            remainPage.pageTitle = page.pageTitle;
                            remainPage.topMargin = page.pageIndex;
                            remainPage.pageIndex = pageIndex + splitIndex + 1; // 新索引自增
                            remainPage.height = remainder;
                            remainPage.rotation = splitIndex * 1000;
                            remainPage.orientation = remainPage.rotation + remainder;
                            remainPage.leftMargin = page.leftMargin;
                            remainPage.paintHead = paintHead;
                            resultPages.add(remainPage);
                            // Together with the += divisor below, this advances the counter by
                            // exactly the number of slices just emitted.
                            pageIndex++; // 计数递增
                        }
                        pageIndex += divisor; // 切割后计数更新
                    } else {
                        // 普通页面处理
                        pageIndex++;
                        page.pageIndex = pageIndex; // 新索引自增
                        resultPages.add(page);
                    }
                }

                // 有切割结果时才设置页面列表
                if (resultPages.size() > 0) {
                    // Only set when at least one page was produced; otherwise mPages stays as the
                    // CartoonPaintHead was constructed.
                    paintHead.mPages = resultPages;
                }
            }
        } catch (JSONException e) {
            // Any JSON error discards the partly filled head and returns null.
            paintHead = null;
            LOG.E("CartoonLoader", "parseHeader()---json parse exception");
        }
        return paintHead;
    }

    /**
     * 读取文件内容为字符串（UTF-8编码）
     *
     * @param filePath 待读取文件路径（文件不存在返回"" ）
     * @return 文件内容字符串
     * @throws IOException 流异常
     */
    public static final String readFileToString(String filePath) throws IOException {

        // A missing file yields an empty string rather than an exception; callers that parse the
        // result, such as getPaintCount, then get a JSON error on the empty text.
        File file = new File(filePath);
        if (!file.exists()) {
            FILE.close(null);
            FILE.close(null);
            return "";
        }

        ByteArrayOutputStream baos = null;
        BufferedInputStream in = null;
        try {
            baos = new ByteArrayOutputStream();
            in = new BufferedInputStream(new FileInputStream(file));
            // Reads 4096-byte chunks until read returns -1 at end of stream, then decodes all
            // collected bytes at once as UTF-8, so a multi-byte character split across two chunks
            // still decodes correctly.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, len);
            }
            return new String(baos.toByteArray(), "UTF-8");
        } finally {
            // Both streams are handed to FILE.close on every exit, including when reading throws.
            FILE.close(in);
            FILE.close(baos);
        }
    }

    /**
     * 显示打开漫画的进度弹窗（取消时取消对应任务）
     */
    public static final void showOpeningDialogForCartoon(final String cacheKeyHeader) {
        // cacheKeyHeader is given to the dialog together with the listener, which casts the object
        // it receives to a String and cancels the CartoonHeadManager task under that key.
        APP.showProgressDialog(
                APP.getString(R.string.opening_tip),
                new APP.DialogCancelListener() {
                    @Override
                    public void onCancel(Object obj) {
                        String key = (String) obj;
                        CartoonHeadManager.getInstance().cancelTask(key);
                    }
                },
                cacheKeyHeader);
    }

    /**
     * 显示打开漫画的进度弹窗（取消时释放对应会话）
     */
    public static final void showOpeningDialogForFee(final String bookId) {
        // The book ID is given to the dialog with the listener, which casts the object it receives
        // back to a String and releases that subscription session.
        APP.showProgressDialog(
                APP.getString(R.string.opening_tip),
                new APP.DialogCancelListener() {
                    @Override
                    public void onCancel(Object obj) {
                        String bookId = (String) obj;
                        SubscribeManager.getInstance().releaseSession(bookId);
                    }
                },
                bookId);
    }

    /**
     * 对下载任务列表按章节ID升序排序
     */
    public static final void sortTaskers(ArrayList<CartoonPaintTasker> taskers) {
        // Null, empty and single-item lists are left untouched.
        if (taskers == null || taskers.size() < 2) {
            return;
        }

        // 升序排序：前者章节ID < 后者则返回-1，否则返回1
        Collections.sort(taskers, new Comparator<CartoonPaintTasker>() {
            @Override
            public int compare(CartoonPaintTasker object, CartoonPaintTasker object1) {
                // Compares by paintId alone, giving ascending chapter order; paintIds 5, 2, 9 end
                // up as 2, 5, 9.
                return object.paintId < object1.paintId ? -1 : 1;
            }
        });
    }

    /**
     * 刷新书籍搜索信息（拼音、更新时间、阅读时间，时间排序时置顶）
     */
    public static final void refreshBookSearchInfo(BookItem book) {
        if (book == null) {
            return;
        }

        // 书名为空时置空，避免空指针
        String bookName = TextUtils.isEmpty(book.mName) ? "" : book.mName;

        // 生成拼音，用于搜索
        book.mPinYin = core.getPinYinStr(bookName);
        // Two pinyin forms are stored, one from the native core and one from the local-search
        // helper, both built from the same name.
        book.mPinYinAll = SearchLocalBookUtil.getPinYin(bookName);

        // 更新时间戳（阅读时间/最后更新时间）
        long now = System.currentTimeMillis();
        // Reading time and last update get the same instant.
        book.mReadTime = now;
        book.mLastUpdateDate = now;

        // 更新数据库中的书籍信息
        DBAdapter.getInstance().updateBook(book);

        // 若书架模式为时间排序，置顶该书籍
        if (BookSHUtil.isTimeSort()) {
            // The move to the front happens only after the row is updated, and only when the shelf
            // is sorted by time.
            DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
        }
    }

    /**
     * 创建或更新漫画书籍
     */
    public static final BookItem createOrUpdateBook(String cartoonId, int paintId, int pageId, String cartoonName) {
        // cartoonId must be a numeric string, since Integer.parseInt throws NumberFormatException
        // otherwise.
        BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (book == null) {
            // A new record points at the file path of the given chapter, starts reading at paintId
            // and pageId, is saved through saveBook as a complete type-5 book and is then moved to
            // the front of the shelf order.
            book = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            book.mBookID = Integer.parseInt(cartoonId);
            book.mReadTime = System.currentTimeMillis();
            book.mLastUpdateDate = System.currentTimeMillis();

            setReadPosition(book, paintId, pageId);
            book.mName = cartoonName;
            book.mID = saveBook(book, false);
            DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
            CartoonHelper.setIsNewInsert(true);
        } else {
            CartoonHelper.setIsNewInsert(false);
            // An existing record only gets the new name plus refreshed pinyin and times; its
            // reading position is not changed.
            book.mName = cartoonName;
            refreshBookSearchInfo(book);
        }
        return book;
    }

    /**
     * 格式化文件大小（字节转MB/GB）
     */
    public static String formatFileSize(long sizeBytes) {
        long sizeMb = sizeBytes;
        // Example: 5,242,880 bytes gives 5.00MB; 1,610,612,736 bytes is 1536 MB, above 1024, so it
        // prints 1.50GB; exactly 1024 MB still prints 1024.00MB.
        float sizeFloatMB = sizeMb / 1024f / 1024f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // 大于1024MB转换为GB，否则保留MB
        return sizeFloatMB > 1024f ?
                decimalFormat.format(sizeFloatMB / 1024f) + "GB" :
                decimalFormat.format(sizeFloatMB) + "MB";
    }

    /**
     * 设置书籍阅读位置（封装格式：$##章节ID-页码##${"modelIndexSupport":0}）
     */
    public static final void setReadPosition(BookItem book, int chapterId, int pageNum) {
        // Example: chapter 12, page 5 gives $##12-5##$ followed by the JSON suffix, and
        // parseReadPosition reads 12 and 5 back.
        book.mReadPosition = PAGE_INFO_START + chapterId + SEPARATOR + pageNum + PAGE_INFO_END + "{\"modelIndexSupport\":0}";
    }

    /**
     * 重命名漫画文件并插入数据库
     */
    public static final void renameAndInsert(String zypFilePath, String cartoonId, int paintId, int pageNum, int source) {
        // When the comic already has a record, nothing happens, not even the file move.
        if (queryBook(cartoonId) != null) {
            return;
        }

        // 构建标准漫画章节文件路径，重命名文件
        String cartoonPaintPath = PATH.getPaintPath(cartoonId, String.valueOf(paintId));
        // The file is moved only when it is not already at the standard path for this comic and
        // chapter.
        if (!cartoonPaintPath.equals(zypFilePath)) {
            FILE.rename(zypFilePath, cartoonPaintPath);
        }
        // No name, not forced and no cloud path, so this takes the normal insert branch: shelf
        // reorder, plus a cover fetch when on the main thread.
        insert(cartoonId, paintId, pageNum, null, source, false, null);
    }

    /**
     * 位图转字节数组（每像素4字节，按B、G、R、A顺序）
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // Output is row-major, (y * width + x) * 4, even though the outer loop walks columns; for
        // width 10, the pixel at x 3, y 2 starts at byte (2*10+3)*4 = 92.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 每个像素占4字节
        byte[] bytes = new byte[width * height * 4];

        // 逐像素提取颜色值并存入字节数组
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = bitmap.getPixel(x, y);
                // 计算当前像素在字节数组中的起始位置
                int index = (y * width + x) * 4;

                // 按Blue、Green、Red、Alpha顺序存储
                bytes[index] = (byte) (pixel & 0xFF);
                bytes[index + 1] = (byte) ((pixel >> 8) & 0xFF);
                bytes[index + 2] = (byte) ((pixel >> 16) & 0xFF);
                bytes[index + 3] = (byte) ((pixel >> 24) & 0xFF);
            }
        }

        return bytes;
    }

    /**
     * 根据cartoonId查询漫画书籍（ID转Int后查询）
     */
    public static final BookItem queryBook(String cartoonId) {
        // Null or empty IDs give null without touching the database; a non-numeric ID still throws
        // from parseInt.
        if (TextUtils.isEmpty(cartoonId)) {
            return null;
        }
        return DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
    }

    /**
     * 生成章节key（格式：cartoonId_chapterId）
     */
    public static String buildPaintKey(String cartoonId, int chapterId) {
        // Example: ("12", 3) gives 12_3.
        return cartoonId + "_" + chapterId;
    }

    /**
     * 生成Core的key（格式：Core_漫画ID_章节ID_布尔值）
     */
    public static String buildCoreKey(String cartoonId, int paintId, boolean isCompanion) {
        // Example: ("12", 3, true) gives Core_12_3_true, so the flag yields two distinct keys for
        // one chapter.
        return "Core_" + cartoonId + "_" + paintId + "_" + isCompanion;
    }

    /**
     * 获取图片解码选项（单例缓存）
     */
    public static BitmapFactory.Options getDecodeOptions() {
        // 单例初始化，避免重复创建
        if (sDecodeOptions == null) {
            sDecodeOptions = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888 for each
            // decoded image.
            sDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return sDecodeOptions;
    }

    /**
     * 获取漫画章节列表大小（从章节列表文件解析）
     *
     * @param cartoonId 漫画ID
     * @return 章节数（解析失败返回0）
     */
    public static final int getPaintCount(String cartoonId) {
        // 拼接章节列表文件路径
        String paintPath = PATH.getPaintListPath(cartoonId);
        try {
            // 读取文件内容并解析
            String paintListJson = readFileToString(paintPath);
            return parsePaints(paintListJson).getSize();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 插入漫画书籍（默认书名为空）
     */
    public static final BookItem insert(String cartoonId, int paintId, int pageNum) {
        // Passes a null name; the chain ends at the seven-argument insert with source 4 and no
        // forced update.
        return insert(cartoonId, paintId, pageNum, null);
    }

    /**
     * 获取当前网络类型名称
     */
    public static String getNetworkTypeName() {
        // Any code other than the five listed keeps the 2G default; -1 gives the localized
        // invalid-network text.
        int netType = DeviceInfor.parserNetType();
        String typeName = "2G";
        switch (netType) {
            case 2:
                typeName = "2G";
                break;
            case 3:
                typeName = "3G";
                break;
            case 4:
                typeName = "4G";
                break;
            case 1:
                typeName = "WIFI";
                break;
            case -1:
                typeName = APP.getString(R.string.cartoon_net_invalid);
                break;
        }
        return typeName;
    }

    /**
     * 根据屏幕宽度计算列数（最少3列）
     */
    public static int getColumnCount(Context context) {
        // Columns are the screen width minus a 15 dp margin, divided by 115 dp per column, rounded
        // down by integer division and raised to at least 3; if those came to 45 and 345 pixels on
        // a 1440-pixel screen, (1440 - 45) / 345 = 4.
        int column = (DeviceInfor.DisplayWidth() - Util.dipToPixel2(context, 15)) / Util.dipToPixel2(context, 115);
        return column < 3 ? 3 : column;
    }

    /**
     * 生成漫画页缓存key（格式：PageCache_cartoonId_chapterId_pageNum）
     */
    public static String buildPageCacheKey(String cartoonId, int chapterId, int pageNum) {
        // Example: ("12", 3, 7) gives PageCache_12_3_7.
        return "PageCache_" + cartoonId + "_" + chapterId + "_" + pageNum;
    }

    /**
     * 解析阅读位置字符串（格式：$##章节ID-页码##${"modelIndexSupport":0}）
     *
     * @param readPosition 阅读位置字符串
     * @return 数组[0]-章节ID，数组[1]-页码（解析失败返回默认值1、1）
     */
    public static final int[] parseReadPosition(String readPosition) {
        // 初始化默认值：[章节ID, 页码] = [1,1]
        int[] result = {1, 1};
        // Example: "$##12-5##$" plus its suffix yields {12, 5}. A null string, missing markers or
        // non-numeric parts throw and are swallowed; since result[0] is written first, a bad page
        // number still keeps a parsed chapter ID with page 1.
        try {
            // 截取$##和##$之间的核心内容（章节ID-页码）
            String info = readPosition.substring(
                    readPosition.indexOf(PAGE_INFO_START) + PAGE_INFO_START.length(),
                    readPosition.indexOf(PAGE_INFO_END)
            );
            // 按"-"拆分章节ID和页码
            String[] parts = info.split(SEPARATOR);
            result[0] = Integer.parseInt(parts[0]); // 章节ID
            result[1] = Integer.parseInt(parts[1]); // 页码
        } catch (Exception ignored) {
            // 解析失败直接返回默认值，无需处理异常
        }
        return result;
    }

    /**
     * 获取漫画分享图片缓存路径
     */
    public static final String getShareCartoonPicPath(String cartoonId) {
        // The comic ID follows "Share_Cartoon_Pic" with no separator, so ID 12 gives the cache
        // directory followed by Share_Cartoon_Pic12.
        return PATH.getCacheDir() + "Share_Cartoon_Pic" + cartoonId;
    }

    /**
     * 保存漫画书籍到数据库（可选强制更新）
     */
    public static final long saveBook(BookItem book, boolean forceUpdate) {
        // A null book returns -1; otherwise the row ID from DBAdapter is returned, which callers
        // store in mID.
        if (book == null) {
            return -1;
        }

        // Every book saved here is stamped with STATE_COMPLETE in mDownTotalSize and type 5 before
        // the write, which is what isBookComplete later checks.
        book.mDownTotalSize = STATE_COMPLETE;
        book.mType = 5;

        // While CartoonHelper is recording temporary inserts, the book ID and file are also
        // registered with DBAdapter before the write.
        if (CartoonHelper.isRecordingTmpInsert()) {
            DBAdapter.getInstance().setTmpInsertBookIdAndPath(book.mBookID, book.mFile);
        }

        // forceUpdate inserts or updates keyed by mBookID; otherwise a plain insert is done.
        if (forceUpdate) {
            return DBAdapter.getInstance().insertUpdateBook(book, book.mBookID);
        } else {
            return DBAdapter.getInstance().insertBook(book);
        }
    }

    /**
     * 插入漫画书籍（书名可选，指定来源）
     */
    public static final BookItem insert(String cartoonId, int paintId, int pageNum, String cartoonName, int source, boolean forceUpdate, String cloudBookPathTmp) {
        // IDs that StringUtil.isEmptyNull rejects return null and leave the new-insert flag
        // untouched.
        if (StringUtil.isEmptyNull(cartoonId)) {
            return null;
        }

        BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        // forceUpdate rebuilds the record even when one exists; without it, an existing record is
        // returned as found apart from mResourceType.
        if (book == null || forceUpdate) {
            book = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            if (!StringUtil.isEmpty(cartoonName)) {
                book.mName = cartoonName;
            }
            book.mBookID = Integer.parseInt(cartoonId);
            book.mReadTime = System.currentTimeMillis();
            book.mLastUpdateDate = System.currentTimeMillis();
            book.mBookSrc = source;
            setReadPosition(book, paintId, pageNum);
            book.mID = saveBook(book, forceUpdate);

            // A forced update posts message 122 carrying the book file and, in its data, the
            // cloudBookPathTmp; it does not reorder the shelf or fetch a cover.
            if (forceUpdate) {
                Bundle bundle = new Bundle();
                bundle.putString("cloudBookPathTmp", cloudBookPathTmp);
                android.os.Message message = android.os.Message.obtain();
                message.what = 122;
                message.obj = book.mFile;
                message.setData(bundle);
                APP.sendMessage(message);
            } else {
                DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
                String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + cartoonId);

                // The cover is fetched only when called on the main thread and no cover file
                // exists yet at the path derived from the chapter file; off the main thread, no
                // cover request is made here.
                if (UtilTools.isInMainThread()) {
                    String displayPath = PATH.getCoverPathName(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
                    if (!FILE.isExist(displayPath)) {
                        VolleyLoader.getInstance().get(coverUrl, displayPath, null);
                    }
                }
            }
            CartoonHelper.setIsNewInsert(true);
        } else {
            CartoonHelper.setIsNewInsert(false);
        }
        // Resource type 28 is set on every returned book, including one found in the database, and
        // is not written back to it.
        book.mResourceType = 28;
        return book;
    }

    /**
     * 插入漫画书籍（指定书名、作者、来源）
     */
    public static final BookItem insert(String cartoonId, int paintId, int pageNum, String cartoonName, String author, int source) {
        // cartoonId must parse as an int; unlike the seven-argument form, this one stores the
        // author and makes no cover request.
        BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (book == null) {
            book = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            book.mBookID = Integer.parseInt(cartoonId);
            book.mReadTime = System.currentTimeMillis();
            book.mLastUpdateDate = System.currentTimeMillis();
            book.mName = cartoonName;
            book.mAuthor = author;
            book.mBookSrc = source;

            setReadPosition(book, paintId, pageNum);
            book.mID = saveBook(book, false);
            DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
            CartoonHelper.setIsNewInsert(true);
        } else {
            CartoonHelper.setIsNewInsert(false);
        }
        return book;
    }

    /**
     * 解析漫画章节列表JSON数据
     */
    public static final ParserPaints parsePaints(String jsonResult) throws JSONException {
        // Required values (attr, bookId, totalcp, author, cs, version, and bookName when
        // displayName is empty) throw JSONException when absent; freecp, chapters, displayName,
        // timestamp and each chapter's size are optional.
        JSONObject jsonObject = new JSONObject(jsonResult);

        // 解析漫画属性信息（attr字段）
        JSONObject attr = jsonObject.getJSONObject(ATTR);
        // 解析免费章节ID列表（freecp字段，可选）
        JSONArray freeArray = jsonObject.optJSONArray(FREECP);

        // 提取书籍基础信息
        String bookId = attr.getString(BOOKID);
        // 优先使用displayName，无则用bookName
        String displayName = attr.optString(KEY_DISPLAY_NAME);
        String bookName = TextUtils.isEmpty(displayName) ? attr.getString(BOOKNAME) : displayName;
        int totalCount = attr.getInt(TOTALCP);
        String author = attr.getString(AUTHOR);
        String csStatus = attr.getString(CS);
        int version = attr.getInt(VERSION);
        long timeStamp = attr.optLong(TIMESTAMP);

        // 初始化解析结果容器，填充基础信息
        ParserPaints parsedResult = new ParserPaints();
        parsedResult.mVersion = version;
        parsedResult.mCartoonId = bookId;
        parsedResult.mCartoonAuthor = author;
        parsedResult.mCartoonName = bookName;
        parsedResult.mCartoonTotalPaint = totalCount;
        parsedResult.mCartoonStatus = csStatus;
        parsedResult.timeStamp = timeStamp;

        // 解析免费章节ID列表到ArrayList（便于contains判断）
        int freeCount = freeArray == null ? 0 : freeArray.length();
        ArrayList<Integer> freeIds = new ArrayList<>(freeCount);
        for (int i = 0; i < freeCount; i++) {
            freeIds.add(freeArray.getInt(i));
        }

        // 解析章节列表（chapters字段）
        JSONArray chapterArray = jsonObject.optJSONArray(CHAPTERS);
        // A missing chapters array gives a result with the attr fields filled in but no chapters
        // added.
        int chapterCount = chapterArray == null ? 0 : chapterArray.length();

        // 遍历解析每个章节信息
        for (int i = 0; i < chapterCount; i++) {
            JSONObject chapterObj = chapterArray.getJSONObject(i);
            int chapterId = chapterObj.getInt(ID);
            String chapterName = chapterObj.getString(CHAPTERNAME);
            int chapterSize = chapterObj.optInt(SIZE);

            // 构建漫画章节对象
            CartoonPaint cartoonPaint = new CartoonPaint(bookId, chapterId, chapterName, chapterSize);
            // 判断当前章节是否为免费章节
            cartoonPaint.isFree = freeIds.contains(chapterId);
            parsedResult.add(cartoonPaint);
        }
        return parsedResult;
    }

    /**
     * 打开重新付费页面（ReFee）
     */
    public static final void openReFee(Activity context, String bookId) {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityReFee.class);
        // The book ID is passed under the "url" extra.
        intent.putExtra("url", bookId);
        APP.startActivity(intent);

        // 设置Activity切换动画（进入：底部滑入，退出：无动画）
        Util.overridePendingTransition(context, R.anim.slide_in_bottom_500, 0);
    }

    /**
     * 打开漫画（指定是否新任务，无请求码）
     */
    public static final void openCartoonWithFlags(int cartoonId, int paintId, int pageNum, boolean isNewTask) {
        // Request code 0, so openCartoon does a plain start.
        openCartoon(cartoonId, paintId, pageNum, isNewTask, 0);
    }

    /**
     * 打开漫画（带返回请求码，非新任务）
     */
    public static final void openCartoonWithResult(int cartoonId, int paintId, int pageNum, int requestCode) {
        // isNewTask is false, so SINGLE_TOP is added along with CLEAR_TOP.
        openCartoon(cartoonId, paintId, pageNum, false, requestCode);
    }

    /**
     * 打开漫画（默认参数，非新任务，无请求码）
     */
    public static final void openCartoonDefault(int cartoonId, int paintId, int pageNum) {
        openCartoonWithFlags(cartoonId, paintId, pageNum, false);
    }

    /**
     * 判断是否为完成状态
     */
    public static final boolean isCompleteState(int state) {
        // True only for the STATE_COMPLETE value that saveBook writes into mDownTotalSize.
        return state == STATE_COMPLETE;
    }

    /**
     * 判断类型是否为2
     */
    public static final boolean isType2(int type) {
        return 2 == type;
    }

    /**
     * 判断是否为特殊类型（type=11或9）
     */
    public static final boolean isSpecialType(int type) {
        return 11 == type || 9 == type;
    }

    /**
     * 插入漫画书籍（指定书名，默认来源4）
     */
    public static final BookItem insert(String cartoonId, int paintId, int pageNum, String cartoonName) {
        // Source 4, not forced, no cloud path; the shorter insert overloads end here.
        return insert(cartoonId, paintId, pageNum, cartoonName, 4, false, null);
    }

    /**
     * 创建不存在的漫画书籍（指定书名、来源）
     */
    public static final BookItem createBookIfAbsent(String cartoonId, int paintId, int pageNum, String cartoonName, int source) {
        // 空ID直接返回null
        if (StringUtil.isEmptyNull(cartoonId)) {
            return null;
        }

        // 先查询数据库，判断书籍是否已存在
        BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (book == null) {
            // 初始化本地书籍对象
            book = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            if (!StringUtil.isEmpty(cartoonName)) {
                book.mName = cartoonName;
            }
            // 设置基础信息和阅读位置
            book.mBookID = Integer.parseInt(cartoonId);
            book.mReadTime = System.currentTimeMillis();
            book.mLastUpdateDate = System.currentTimeMillis();
            book.mBookSrc = source;
            setReadPosition(book, paintId, pageNum);
            book.mID = saveBook(book, false);

            // 设置书架排序为末尾
            int bookCount = DBAdapter.getInstance().queryLastOrder();
            DBAdapter.getInstance().updateShelfOrderById(book.mID, bookCount + 1);
            DBAdapter.getInstance().pushBookToFirstOrder(book.mID);

            // 下载书籍封面
            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + cartoonId);
            // As in insert, the cover is requested only on the main thread and only when no cover
            // file exists yet.
            if (UtilTools.isInMainThread()) {
                String displayPath = PATH.getCoverPathName(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
                if (!FILE.isExist(displayPath)) {
                    VolleyLoader.getInstance().get(coverUrl, displayPath, null);
                }
            }
            CartoonHelper.setIsNewInsert(true);
        } else {
            CartoonHelper.setIsNewInsert(false);
        }

        // Set on every returned book, including one already in the database, without writing it
        // back.
        book.mResourceType = 28;
        return book;
    }

    /**
     * 判断漫画书籍是否为完成状态
     *
     * @param book 书籍对象
     * @return true-完成，false-未完成
     */
    public static final boolean isBookComplete(BookItem book) {
        // A null book counts as not complete.
        return book != null && CartoonUtil.isCompleteState(book.mDownTotalSize);
    }

    /**
     * A real page whose chapter file is on the device, so its picture can be shown without the
     * network.
     */
    public static final boolean isPageLoaded(CartoonPaintHead.Page page) {
        // The index check also covers a null page, so paintHead is read only after it passes; the
        // file checked is the chapter file for the head's book and chapter, not a per-page image.
        return !isPageIndexInvalid(page) && page.paintHead != null
                && FILE.isExist(PATH.getPaintPath(page.paintHead.mBookId, String.valueOf(page.paintHead.mChapID)));
    }

    /**
     * 校验页对象索引是否无效
     */
    public static final boolean isPageIndexInvalid(CartoonPaintHead.Page page) {
        // MIN_VALUE and MAX_VALUE mark pages that are not real; parseHeader2 only assigns indices
        // counting up from 1 to the pages it emits.
        return page == null || page.pageIndex == Integer.MIN_VALUE || page.pageIndex == Integer.MAX_VALUE;
    }
}
