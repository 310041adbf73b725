/*
 * Builds a failure report for a book that could not be opened, from an extras map whose
 * "scene_reason" entry holds one of eight scene codes. The constructor reads the scene, book path,
 * book id and serialized-epub flag from the map once. getSeverity and collectData each parse the
 * scene again and branch on it. getSeverity picks a level and a tag from network or storage state
 * at call time, while collectData attaches log folders, book files and the book id through addFile
 * and putParam.
 */
package app.openbook;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import report.BaseReport;
import report.ReportUtil;

import java.io.File;
import java.util.Map;

public class OpenBookFailReport extends BaseReport {

    public static final int TYPE_DEFAULT = 2;

    // 打开书籍失败相关报错的场景
    public static final int SCENE_DRM_NET = 1;
    public static final int SCENE_DRM_AUTHOR = 2;
    public static final int SCENE_NO_AUTHOR = 3;
    public static final int SCENE_SDCARD_CHAP = 4;
    public static final int SCENE_SDCARD_OPEN = 5;
    public static final int SCENE_OPEN_FAIL = 6;
    public static final int SCENE_SDCARD_ERROR = 7;
    public static final int SCENE_ERROR = 8;


    // 打开图书失败统计相关字段
    public static final String KEY_BOOK_ID = "book_id";

    // 该key对应的参数只有在serialized_epub_mark为1时, 才会被读取
    public static final String KEY_CHAPTER_ID = "chapter_id";

    public static final String KEY_BOOK_PATH = "bookPath";
    public static final String KEY_CHAP_PATH = "chapPath";

    public static final String KEY_IS_OPEN_BOOK = "isOpenBook";

    /** 值为1时表示序列化epub书籍*/
    public static final String KEY_SERIALIZED_EPUB_MARK = "serialized_epub_mark";
    
    public static final String KEY_RES_TYPE = "res_type";

    /**
     * The raw scene string, parsed with Integer.valueOf on every getSeverity or collectData call.
     */
    private String sceneReason2;
    private String bookPath;
    private String bookId3;
    private boolean serializedEpub;


    public OpenBookFailReport(ReportField reportField, Map<String, String> extras){
        super(reportField, extras);
        sceneReason2 = extras.get("scene_reason");
        bookPath = extras.get(KEY_BOOK_PATH);
        bookId3 = extras.get(KEY_BOOK_ID);
        String mark = extras.get(KEY_SERIALIZED_EPUB_MARK);
        try {
            // A missing or empty mark, any number other than 1, or non-numeric text leaves the
            // flag false. For example "1" sets it true, and so does "01", which also parses to 1.
            if(!StringUtil.isEmpty(mark) && Integer.parseInt(mark) == 1){
                 serializedEpub = true;
             }else{
                 serializedEpub = false;   
             }
         } catch (NumberFormatException e) {
             serializedEpub = false;
             e.printStackTrace();
         }
    }

    /**
     * Attaches the book's files to the report; nothing is removed. A serialized epub attaches its
     * resource folder, chapter list, chapter file and both key files for that chapter. Any other
     * book attaches its DRM output path. Each path is checked for existence first, except the DRM
     * output path, which only has to be a non-empty string.
     */
    private void deleteBookFiles(){
        int bookId;
        int chapterId;
        // The id is recorded before parsing, so it is still reported when parsing fails and no
        // files are attached.
        putParam(KEY_BOOK_ID, bookId3);
        try {
            bookId = Integer.parseInt(bookId3);
            if (serializedEpub) {
                // The chapter id is read only for serialized books, as the KEY_CHAPTER_ID rule
                // requires; other books use 0.
                chapterId = Integer.parseInt(extras.get(KEY_CHAPTER_ID));
            } else {
                chapterId = 0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric book or chapter id returns here with no files attached.
            return;
        }

        if (serializedEpub){
            String outDirPath = PATH.getSerializedEpubBookResDir(bookId);
            if (SerializedEpubHelper.hasResourceFiles(bookId)){
                addFile(new File(outDirPath));
            }

            // 章节列表数据
            String chapListPath = PATH.getChapListPathName_New(bookId);
            if (FILE.isExist(chapListPath)){
                addFile(new File(chapListPath));
            }

            // 章节文件
            String chapterPath = PATH.getSerializedEpubChapPathName(bookId, chapterId);
            if (FILE.isExist(chapterPath)){
                addFile(new File(chapterPath));
            }
            
            String keyTempPath = DrmPathUtil.getKeyTempPath(bookId, chapterId);
            if (FILE.isExist(keyTempPath)){
                addFile(new File(keyTempPath));
            }
            
            String keyPath = DrmPathUtil.getKeyPath(bookId, chapterId);
            if (FILE.isExist(keyPath)){
                addFile(new File(keyPath));
            }
            
        }else{
            String bookOutPath = DrmPathUtil.getBookOutPath(Integer.valueOf(bookId3));
            if (!StringUtil.isEmpty(bookOutPath)){
                addFile(new File(bookOutPath));
            }
        } 
        // The book file itself is attached on both branches.
        if (FILE.isExist(bookPath)){
            addFile(new File(bookPath));
        }
    }

    @Override
    public Severity getSeverity() {
        Severity severity = null;
        // Scene 8 gets ERROR and any code outside 1 to 8 gets INFO; in both cases no tag is set.
        switch (Integer.valueOf(sceneReason2)) {
        case SCENE_NO_AUTHOR:
            severity = Severity.WARNING;
            setTag(APP.getString(R.string.open_book_no_author));
            break;
        case SCENE_DRM_NET:
        case SCENE_DRM_AUTHOR:
            // DRM scenes drop to INFO with a no-network tag when the network is unreachable;
            // otherwise they are WARNING and reuse the no-author tag.
            if (!ReportUtil.isNetworkReachable()) {
                severity = Severity.INFO;
                setTag(APP.getString(R.string.open_book_drm_no_net));
            } else {
                severity = Severity.WARNING;
                setTag(APP.getString(R.string.open_book_no_author));
            }
            break;
        case SCENE_ERROR:
            severity = Severity.ERROR;
            break;
        case SCENE_SDCARD_OPEN:
        case SCENE_SDCARD_CHAP:
            // If storage is not ready the level is INFO with a no-sdcard tag; otherwise the
            // append-chapter failure tag is used.
            if (!ReportUtil.isStorageReady()) {
                severity = Severity.INFO;
                setTag(APP.getString(R.string.open_book_no_sdcard));
            } else {
                severity = Severity.WARNING;
                setTag(APP.getString(R.string.append_chap_fail));
            }
            break;
        case SCENE_OPEN_FAIL:
        case SCENE_SDCARD_ERROR:
            if (!ReportUtil.isStorageReady()) {
                severity = Severity.INFO;
                setTag(APP.getString(R.string.open_book_no_sdcard));
            } else {
                severity = Severity.WARNING;
                setTag(APP.getString(R.string.open_book_fail));
            }
            break;
        default:
            severity = Severity.INFO;
            break;
        }
        return severity;
    }

    @Override
    public void collectData(){
        // Scene 8 and unknown codes attach nothing.
        switch (Integer.valueOf(sceneReason2)) {
        case SCENE_NO_AUTHOR:
        case SCENE_DRM_AUTHOR:
        case SCENE_DRM_NET:
        {
            String logPath = PATH.getMonitorLogPath();
            String httpErrPath = PATH.getMonitorHttpChannelErrLogPath();
            // Each monitor log folder is attached only if it exists as a directory.
            if (FILE.isDirExist(logPath)){
                addFile(new File(logPath));
            }
            if (FILE.isDirExist(httpErrPath)){
                addFile(new File(httpErrPath));
            }
            deleteBookFiles();
            break;
        }
        case SCENE_SDCARD_OPEN:
        case SCENE_SDCARD_CHAP:
        {
            // The sdcard scenes attach only the book file and the chapter file given under
            // chapPath, not the DRM or serialized files.
            putParam(KEY_BOOK_ID, bookId3);
            if (FILE.isExist(bookPath)) {
                addFile(new File(bookPath));
            }
            String chapterPath = extras.get(KEY_CHAP_PATH);
            if (FILE.isExist(chapterPath)) {
                addFile(new File(chapterPath));
            }
        }
            break;
        case SCENE_OPEN_FAIL:
        case SCENE_SDCARD_ERROR:
        {
            deleteBookFiles();
            break;
        }
        }
    }

}
