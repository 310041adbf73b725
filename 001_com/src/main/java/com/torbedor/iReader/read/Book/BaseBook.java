/*
 * Abstract base for the reader's book formats: a static factory picks a subclass by file
 * extension, and each instance ties a database BookItem record to an engine core that is attached
 * later through setCore or setEngineCore. The constructor loads or creates that record and, for
 * some init types, copies ids and resource data out of the file's book property. Most instance
 * accessors go to the core and return 0, "" or null while no core is set. The book property is
 * cached by getBookProperty2, and the layout, TTS and language checks read that cache. Static
 * helpers delete a book's records and files on a background executor.
 */
package com.torbedor.iReader.read.Book;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器中各书籍格式的基类
 */
public abstract class BaseBook {
    /**
     * 请求网络失败
     */
    public static final int CODE_NETWORK_ERROR = 20704;
    /**
     * 数据包不完整
     */
    public static final int CODE_PARTIAL = 20707;
    /**
     * 文件损坏
     */
    public static final int CODE_FILE_DAMAGED = 20708;
    /**
     * 文件加密
     */
    public static final int CODE_FILE_ENCRYPTED = 20706;
    /**
     * 不再有权限
     */
    public static final int CODE_FORBIDDEN = 405;
    /**
     * 处理不存在的资源
     */
    public static final int CODE_NOT_FOUND = 406;
    /**
     * 资源隔离
     */
    public static final int CODE_CONFLICT = 407;
    /**
     * GONE
     */
    public static final int CODE_GONE = 408;
    /**
     * Format codes returned by getBookType; isPaged and the delete helpers also compare against
     * bare numbers such as 24 and 25 that have no constant here.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TXT = 1;
    public static final int TYPE_EBK2 = 2;
    public static final int TYPE_EBK3 = 3;
    public static final int TYPE_EPUB = 4;
    public static final int TYPE_UMD = 5;
    public static final int TYPE_CHM = 6;
    public static final int TYPE_OPUB = 7;
    public static final int TYPE_CARTOON = 8;
    public static final int TYPE_MOBI = 9;
    public static final int TYPE_ZYEPUB = 10;
    /**
     * Lifecycle values for mState, which starts at STATE_OPENING; getState reports it.
     */
    protected static final int STATE_CLOSED = 0;
    protected static final int STATE_OPENING = 1;
    protected static final int STATE_OPENED = 2;
    protected static final int STATE_ERROR = 3;
    public static final int PAGE_MODE_DEFAULT = 0;
    // 书籍状态
    protected int mState = STATE_OPENING;
    protected String mBookKey;
    protected BookItem mBookItem;
    protected ReadUiBean mReadUiBean;
    protected boolean mIsNewBook;
    protected boolean mIsRestored;
    /**
     * Starts as the record's saved position; getStartPosition takes a one-time copy of it.
     */
    protected String mReadPosition;
    /**
     * Engine for this book, set through setCore; accessors below check it for null and return a
     * default instead of calling it.
     */
    protected core mCore;
    /**
     * Cached by getBookProperty2; getLayoutType, isZyEpub, isTtsAllowed and canChangeLanguage read
     * this field directly, so they see null (and their defaults) until that method has run.
     */
    public Book_Property mBookProperty;
    public boolean mIsFineBook;
    protected ArrayList<ChapterItem> mChapters;
    protected IHttpStream mHttpStream;
    /**
     * Held weakly so that this book does not keep the idea manager alive.
     */
    protected WeakReference<IdeaManager> mIdeaCallbackRef;

    /**
     * Finds the shelf record by path, or creates and inserts one; getBookType is called here
     * during construction, so a subclass must answer it without relying on its own fields, which
     * are not yet initialised.
     */
    protected BaseBook(String path) {
        mBookItem = DBAdapter.getInstance().queryBook(path);
        int initType = FileItem.getInitBookType(path);
        if (mBookItem == null) {
            setNewBook(true);
            mBookItem = new BookItem(path);
            mBookItem.mType = getBookType();
            mBookItem.mBookSrc = 4;
            mBookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            // The insert's return value becomes the record id, replacing the -1 that
            // BookItem(String) sets.
            mBookItem.mID = DBAdapter.getInstance().insertBook(mBookItem);
            // Only a newly created record gets its store book id from the file for init types 10
            // and 9; an existing record keeps what the database held.
            if (initType == 10 || initType == 9) {
                Book_Property fileBookProperty = LayoutCore.getFileBookProperty(path);
                if (fileBookProperty != null) {
                    mBookItem.mBookID = fileBookProperty.getBookId();
                }
            }
        }
        // Unlike the block above, this runs for new and existing records alike and refreshes the
        // resource fields and the fine-book flag from the file.
        if (initType == 24 || initType == 5) {
            Book_Property fileBookProperty = LayoutCore.getFileBookProperty(path);
            if (fileBookProperty != null) {
                mBookItem.mResourceId = fileBookProperty.getBookMagazineId();
                mBookItem.mResourceName = fileBookProperty.getBookMagazineName();
                mBookItem.mResourceType = fileBookProperty.getZYBookType();
                mIsFineBook = fileBookProperty.isFineBookNotFromEbk;
                if (mCore instanceof LayoutCore) {
                    LayoutCore layoutCore = (LayoutCore) mCore;
                    layoutCore.setFineBook(mIsFineBook);
                }
            }
        }
        // Taken last so it reflects the record after any creation above; a new record gives
        // whatever BookItem(String) left in mReadPosition.
        mReadPosition = mBookItem.mReadPosition;
    }

    public static Book_Property getFileBookProperty(String file) {
        return LayoutCore.getFileBookProperty(file);
    }

    /**
     * 
     * <br>说明：获取阅读器需要的书
     * @param path
     * @return
     */
    public static BaseBook createBook(String path) {
        // Returns null for a null path or a missing file, so callers must check the result before
        // use.
        if (path == null) {
            return null;
        }
        if (!FILE.isExist(path)) {
            return null;
        }
        /* 创建对应的书格式对象 */
        String ext = FILE.getExt(path);
        BaseBook ret = null;
        // The extension chooses the subclass; ebk2 files go to StreamingBook and epub files to
        // LocalFileBook.
        if ("ebk3".equals(ext)) {
            ret = new Ebk3Book(path);
        } else if ("txt".equals(ext)) {
            ret = new TxtBook(path);
        } else if ("epub".equals(ext)) {
            ret = new LocalFileBook(path);
        } else if ("ebk2".equals(ext)) {
            ret = new StreamingBook(path);
        } else if ("umd".equals(ext)) {
            ret = new UmdBook(path);
        } else if ("chm".equals(ext)) {
            ret = new ChmBook(path);
        } else if ("opub".equals(ext)) {
            ret = new OpubBook(path);
        } else if ("mobi".equals(ext)) {
            ret = new MobiBook(path);
        } else if ("zyepub".equals(ext)) {
            ret = new SerializedEpubBook(path);
        } else {
            // Any other extension, including one this chain does not list, is opened as plain
            // text.
            ret = new TxtBook(path);//默认是TXT
        }
        return ret;
    }


    /**
     * <br>说明：删除书籍
     *
     * @param bi
     */
    public static void deleteBook2(BookItem bi) {
        deleteBookAsync(bi, true);
    }

    /**
     * <br>说明：异步删除书籍
     *
     * @param bookItem         书籍信息
     * @param deleteBookRecord 是否删除数据库中的书籍记录
     */
    public static void deleteBookAsync(final BookItem bookItem, final boolean deleteBookRecord) {
        if (bookItem == null) {
            return;
        }
        // Work runs off the caller's thread: the book row (when asked), then bookmarks and
        // highlights, then files.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long bookId = bookItem.mID;
                if (deleteBookRecord) {
                    DBAdapter.getInstance().deleteBook(bookId);
                }
                DBAdapter.getInstance().deleteBookMark(bookId);
                DBAdapter.getInstance().deleteHighLight(bookId);
                TTSSaveBean bean = UtilTools.getTTSBeanFromSp();
                // When the saved text-to-speech session belongs to this book, its main files are
                // kept; only the cartoon folder is removed, and only when CartoonUtil reports
                // mDownTotalSize as complete.
                if (bean != null && bean.getBookID() == bookItem.mBookID) { // 如果正在听书，且为该书
                    if (CartoonUtil.isCompleteState(bookItem.mDownTotalSize)) {
                        FILE.deleteDirectorySafe(new File(PATH.getCartoonDir(String.valueOf(bookItem.mBookID))));
                    }
                } else {
                    deleteBookFiles(bookItem);
                }
            }
        });
    }

    /**
     * 删除书文件，以及与之相关的所有文件
     */
    public static void deleteBookFiles(BookItem bookItem) {
        if (bookItem == null) {
            return;
        }
        String bookFilePath = bookItem.mFile;
        // Type 24 books live in a per-id folder, so the id is resolved from the path first,
        // pending chapter tasks are cancelled, then the whole folder goes; other types delete the
        // single file and the chapter cache.
        if (bookItem.mType == 24) {
            resolveSerializedEpubId(bookItem);
            SerializedEpubHelper.cancelIxbeBexTasks(bookItem.mBookID);
            FILE.deleteDirectorySafe(new File(PATH.getSerializedEpubBookDir(bookItem.mBookID)));
        } else {
            FILE.deleteFileSafe(bookFilePath);
            FILE.clearChapCache(bookItem.mBookID);
        }
        // These three derived files are removed for every type: the cache and cover are keyed by
        // the file path, the chapter list by the book id.
        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(bookFilePath));
        FILE.deleteFileSafe(PATH.getCoverPathName(bookFilePath));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(bookItem.mBookID));
    }

    /**
     * bookID 为 0 时，从书籍所在目录名中解析 bookID
     *
     * @param bookItem
     */
    public static void resolveSerializedEpubId(BookItem bookItem) {
        if (bookItem.mType == 24) {
            // Only fills a missing id, and only for files under the serialized EPUB root.
            if ((bookItem.mBookID == 0) && !StringUtil.isEmpty(bookItem.mFile)) {
                if (bookItem.mFile.startsWith(PATH.getSerializedEpubRootDir())) {
                    try {
                        // The id is the name of the file's parent folder: for "<root>/123/a.epub",
                        // splitStart is the last separator, splitEnd the one before it, and the
                        // text between them parses to 123; a non-numeric folder name throws, is
                        // printed, and leaves the id at 0.
                        int splitStart = bookItem.mFile.lastIndexOf(File.separator);
                        int splitEnd = bookItem.mFile.lastIndexOf(File.separator, splitStart - 1);
                        bookItem.mBookID = Integer.parseInt(bookItem.mFile.substring(splitEnd + 1, splitStart));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取阅读过程中的书籍属性
     */
    public Book_Property getBookProperty2() {
        // A layout core supplies the property directly; otherwise, or if it gave null, one is
        // built from the core's BookInfo, which needs mCore to be set.
        if (isLayoutCore() && mBookProperty == null) {
            mBookProperty = ((LayoutCore) mCore).getBookProperty();
        }
        if (mBookProperty == null) {
            BookInfo bookInfo = mCore.getBookInfo();
            if (bookInfo != null) {
                mBookProperty = new Book_Property(bookInfo);
            }
        }
        // Stays null when neither source produced a property, so the next call tries again.
        return mBookProperty;
    }

    public int getCurrentCatalogIndex() {
        if (mCore == null) {
            return 0;
        }
        int index = mCore.getChapIndexCur();
        // Unlike toCatalogIndex, this maps for every book type and does not clamp a negative
        // result.
        return mCore.getChapterCatalogIndex(index);
    }

    /**
     * <br>说明：获取该位置的章节名称
     *
     * @param pos
     * @return java.lang.String
     */
    public String getChapterName(String pos) {
        if (mCore == null) {
            return null;
        }
        return mCore.getChapterNameByPosition(pos);
    }

    /**
     * <br>说明：获取阅读的core类
     *
     * @return core
     */
    public core getCore() {
        return mCore;
    }

    public int getCurChapIndex() {
        if (mCore == null) {
            return 0;
        }
        return mCore.getChapIndexCur();
    }

    public String getPosition() {
        if (mCore == null) {
            return "";
        }
        return mCore.getPosition();
    }

    public ReadUiBean getReadUiBean() {
        return mReadUiBean;
    }

    public void setReadUiBean(ReadUiBean readUiBean) {
        this.mReadUiBean = readUiBean;
    }

    public void setIdeaCallback(WeakReference<IdeaManager> callback) {
        this.mIdeaCallbackRef = callback;
    }

    public boolean isReadUiEnabled() {
        return mReadUiBean != null ? mReadUiBean.enabled : false;
    }

    public String getBookKey() {
        return mBookKey;
    }

    public void setBookKey(String bookKey) {
        this.mBookKey = bookKey;
    }

    public LayoutCore getLayoutCore() {
        if (isLayoutCore()) {
            return (LayoutCore) mCore;
        }
        return null;
    }

    public int getLayoutType() {
        return (mBookProperty == null) ? 0 : mBookProperty.getLayoutType();
    }

    public String getReadPosition() {
        return mReadPosition;
    }

    public void setReadPosition(String readPosition) {
        this.mReadPosition = readPosition;
    }

    public void setCore(core core) {
        this.mCore = core;
    }

    public final int getState() {
        return mState;
    }

    protected int openBookInternal() {
        // Opens the record's file path through the engine; the second argument is passed as null
        // here and subclasses may override the whole call.
        return mCore.openBook(mBookItem.mFile, null);
    }

    /**
     * 将章节索引转换为目录索引
     *
     * @param index 章节索引
     * @return index 0开始的index
     */
    public int toCatalogIndex(int index) {
        if (mCore == null) {
            return 0;
        }
        // Only book types 5 and 24 have a separate catalog numbering; for them a negative mapping
        // becomes 0, so an engine result of -1 yields index 0, while all other types return the
        // input unchanged.
        if (mCore.getBookInfo() != null && (mCore.getBookInfo().mBookType == 5 || mCore.getBookInfo().mBookType == 24)) {
            index = mCore.getChapterCatalogIndex(index);
            index = index < 0 ? 0 : index;
        }
        return index;
    }

    /**
     * 打开书
     */
    public int openBookIfClosed() {
        // -1 means nothing was attempted, either because there is no core or the book is already
        // open; otherwise the engine's open result is returned.
        if (mCore == null || mCore.isBookOpened()) {
            return -1;
        }
        return openBookInternal();
    }

    public void onChapterChanged(int chapterIndex) {

    }

    /**
     * Highlights are pushed to the engine only for a layout core.
     */
    public void loadHighLights() {
        if (mCore == null) {
            return;
        }
        if (!isLayoutCore()) {
            return;
        }
        Cursor cursor = DBAdapter.getInstance().queryHighLights(mBookItem.mID);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                String start = cursor.getString(cursor.getColumnIndex("positionstart"));
                String end = cursor.getString(cursor.getColumnIndex("positionend"));
                int style = BookHighLight.getType(cursor.getString(cursor.getColumnIndex("remark")));
                // Rows whose remark maps to a style other than 0 are read but not added to the
                // engine.
                if (style == 0) {
                    mCore.addHighlightItem(id, style, start, end);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when reading a row throws.
            Util.close(cursor);
        }
    }

    public boolean isVerticalLayout() {
        // A layout type preset by the book wins (2 vertical, 1 horizontal); for 0 the reader
        // setting applies, but only to books isPaged accepts.
        if (getLayoutType() == 2) {
            return true;
        }
        if (getLayoutType() == 1) {
            return false;
        }
        if (isPaged() && ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            return true;
        }
        return false;
    }

    public boolean isFineBook() {
        return mIsFineBook;
    }

    /** Fine books are not read by scrolling (the reader refuses scroll mode for them). */
    public boolean isScrollForbidden() {
        return isFineBook();
    }

    /** A vertical layout does not support scroll reading. */
    public boolean isScrollUnsupported() {
        return isVerticalLayout();
    }

    /**
     * A shelf book was deleted: for a serialized EPUB (type 24) its chapter-pack tasks are
     * cancelled and its chapter folder is removed.
     */
    public static void onBookDeleted(BookItem item) {
        // Only type 24 books with a positive id have chapter-pack tasks and a folder to clear;
        // anything else is ignored.
        if (item == null || item.mType != 24 || item.mBookID <= 0) {
            return;
        }
        SerializedEpubHelper.removeIxbeBexTasks(item.mBookID);
        FILE.deleteDirectorySafe(new File(PATH.getSerializedEpubBookDir(item.mBookID)));
    }

    public final boolean isNewBook() {
        return mIsNewBook;
    }

    public void setNewBook(boolean newBook) {
        mIsNewBook = newBook;
    }

    public final boolean isBookOpened() {
        return mCore != null && mCore.isBookOpened();
    }

    /**
     * <br>说明：是否是框式布局
     */
    public boolean isPaged() {
        // TXT, EBK2, ZYEPUB, MOBI, CARTOON and type 25 are always paged; type 24 and UMD are paged
        // only when not fine books; every other type is not.
        boolean isPage = false;
        switch (getBookType()) {
            case TYPE_TXT:
            case TYPE_EBK2:
                isPage = true;
                break;
            case 24:
            case TYPE_UMD:
                if (!isFineBook()) {
                    isPage = true;
                }
                break;

            case TYPE_ZYEPUB:
                isPage = true;
                break;
            case TYPE_MOBI:
                isPage = true;
                break;
            case TYPE_CARTOON:
            case 25:
                isPage = true;
                break;

            default:
                break;
        }
        return isPage;
    }

    public boolean isLayoutCore() {
        return mCore instanceof LayoutCore;
    }

    /**
     * <br>说明：判断该书是否为掌阅epub书籍
     */
    public boolean isZyEpub() {
        return mBookProperty != null && mBookProperty.isZYEpub();
    }

    /**
     * <br>说明：判断该书是否为epub试读版书籍
     */
    public boolean isZyEpubTrail() {
        if (mBookProperty != null && mBookProperty.isZYEpubTrail()) {
            return true;
        }
        return false;
    }

    /**
     * 加载章节列表
     *
     * @param reload : 是否重新加载
     * @return 章节列表
     */
    public ArrayList<ChapterItem> loadChapterList(boolean reload, MsgLiveData<ArrayList<ChapterItem>> liveData) {
        // Delegates to loadChapters(reload); the live data argument is not used in this base
        // version.
        return loadChapters(reload);
    }

    public abstract ArrayList<ChapterItem> loadChapters(boolean reload);


    /**
     * 获取章节数
     */
    public abstract int getChapterCount();

    /**
     * 获取总页数
     */
    public int getPageCount() {
        return 0;
    }

    /**
     * 书籍页索引
     */
    public int getBookPageIndex() {
        return 0;
    }

    /**
     * 获取书的标题
     *
     * @return : 返回相应的书籍的标题
     */
    public abstract String getBookTitle();

    /**
     * 获取书籍类型
     */
    public abstract int getBookType();

    /**
     * 获取书籍阅读布局的类型
     */
    public abstract int getLayoutVersion();

    public abstract Positon parsePosition(String sPos);

    /**
     * <br>说明：增加书籍标签
     *
     * @param pos     位置 - word
     * @param offsetX
     * @param offsetY 以上为当前选中的文字坐标
     * @return
     */
    public abstract boolean addPositionMark(String pos, float offsetX, float offsetY);

    /**
     * <br>说明：删除书籍标签
     *
     * @param pos
     * @param offsetX
     * @param offsetY
     * @return
     */
    public abstract boolean removePositionMark(String pos, float offsetX, float offsetY);

    /**
     * <br>说明：是否章节准备好了
     *
     * @return
     */
    public abstract boolean isChapterReady();

    /**
     * <br>说明：打开书籍是否准备好了，章节信息是否存在
     *
     * @return
     */
    public abstract boolean isPrepared();

    /**
     * <br>说明：是否缓存好了
     *
     * @return
     */
    public abstract boolean isCached();

    /**
     * <br>说明：章节打开是否成功
     *
     * @return
     */
    public abstract boolean isPaginated();

    public abstract boolean isSearchable();

    public boolean isFinished() {
        return false;
    }

    public abstract boolean isTextOnly();

    public abstract boolean isOpenOk();

    public abstract boolean isEncrypted();
    /**
     * <br>说明：获取书籍的http处理类
     */
    public abstract IHttpStream getHttpStream();

    /**
     * <br>说明：关闭书
     */
    public abstract void close();

    /**
     * <br>说明：释放书
     */
    public void release() {

    }

    public abstract long createNote(String pos, int styleNoteRect);

    public final BookItem getBookItem() {
        return mBookItem;
    }

    /**
     * 获取书签列表
     */
    public abstract ArrayList<BookMark> getBookMarks();

    public abstract boolean addBookMark(BookMark bookMark);

    public abstract boolean addBookMarks(ArrayList<BookMark> bookMarks);

    public abstract ArrayList<LocalIdeaBean> getIdeas();

    public abstract ArrayList<BookHighLight> getHighLights();

    /**
     * <br>说明：设置页面偏移X，Y
     */
    public abstract void setReadOffset(float offsetX, float offsetY);

    /**
     * <br>说明：跳转到pos
     */
    public abstract void scrollTo(Object position, float offsetX, float offsetY);

    public abstract String getChapterTitle(String pos);

    public void setRestored(boolean isrestored) {
        mIsRestored = isrestored;
    }


    /**
     * <br>说明：增加一条笔记
     */
    public abstract void addIdea(LocalIdeaBean bean);

    /**
     * <br>说明：重载当前书籍
     */
    public abstract void reloadBook();

    /**
     * <br>说明：修改颜色
     */
    public abstract void updateHighLight2(BookHighLight highLight, int styleNoteYellow);

    /**
     * <br>说明：修改笔记
     */
    public abstract void updateIdea(LocalIdeaBean bean, String remark);


    // ---- Names the reader screen uses ----

    /** The book's property as the engine reports it (same as getBookProperty2). */
    public Book_Property getBookProperty() {
        return getBookProperty2();
    }

    /** The engine instance that reads this book (TTS opens its own). */
    public void setEngineCore(core engineCore) {
        setCore(engineCore);
    }

    /**
     * Reader-screen state kept on the book: a chapter position for reloads and the snapshot used
     * as the start position.
     */
    private int mChapterPosition;
    private String mStartPosition;

    /** Whether the book may be read aloud (the book property allows text-to-speech). */
    public boolean isTtsAllowed() {
        // With no cached property, reading aloud is allowed by default.
        return mBookProperty == null || mBookProperty.canTextToSpeach();
    }

    /** Whether the book fixes its layout direction (1 horizontal, 2 vertical). */
    public boolean hasPresetLayout() {
        return getLayoutType() != 0;
    }

    public boolean isPresetLayoutVertical() {
        return getLayoutType() == 2;
    }

    /** The layout direction the book fixes, 0 when the reader may choose. */
    public int getFixedLayoutType() {
        return getLayoutType();
    }

    /** Whether simplified / traditional conversion is allowed for this book. */
    public boolean canChangeLanguage() {
        return mBookProperty == null || mBookProperty.canFanjianConversion();
    }

    public boolean isLanguageSwitchable() {
        return canChangeLanguage();
    }

    /** The catalog (real) chapter index of an engine chapter index. */
    public int getActualChapterIndex(int coreChapterIndex) {
        return toCatalogIndex(coreChapterIndex);
    }

    /** The current position in the book ("" when the book is not open). */
    public String getCurrentPosition() {
        return getPosition();
    }

    /** The position the book was opened at. */
    public String getStartPosition() {
        // The first call snapshots mReadPosition (or "" when null); later setReadPosition calls do
        // not change it, only setStartPosition does.
        if (mStartPosition == null) {
            mStartPosition = mReadPosition == null ? "" : mReadPosition;
        }
        return mStartPosition;
    }

    public void setStartPosition(String startPosition) {
        mStartPosition = startPosition;
    }

    /** Chapter position (index of the patch / page within the chapter) kept for reloads. */
    public int getChapterPosition() {
        return mChapterPosition;
    }

    public void setChapterPosition(int position) {
        mChapterPosition = position;
    }

    /** Deletes the book's record (not its files), e.g. for an online book the user did not keep. */
    public static void removeBookRecord(BookItem bookItem) {
        if (bookItem == null) {
            return;
        }
        // The id is read on the calling thread, so the background delete uses the id as it was at
        // call time.
        final long id = bookItem.mID;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DBAdapter.getInstance().deleteBook(id);
            }
        });
    }

    /**
     * A book from the phone's own files rather than the store: it has no store id, or its type is
     * not one the store serves (5, 24, 9 and 10 are store books).
     */
    public boolean isLocalBook() {
        BookItem item = getBookItem();
        if (item == null || item.mBookID <= 0) {
            return true;
        }
        // A book with a positive store id is still local if its type is outside the four store
        // types, e.g. id 100 with type 1.
        int type = item.mType;
        return type != 5 && type != 24 && type != 9 && type != 10;
    }
}
