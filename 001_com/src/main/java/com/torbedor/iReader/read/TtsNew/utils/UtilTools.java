package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers of listening (TTS): the book last listened to, kept in the preferences; speeds and the
 * time a text takes at the current speed; time formatting; small bitmap and view helpers.
 */
public class UtilTools {

    private static final String SP_KEY_TTS_BEAN = "tts_save_bean";
    private static final String SP_KEY_TTS_TIPS_SHOWN = "tts_double_click_tips_shown";

    /** Milliseconds one character takes at normal speed (1.0X, speed value 50). */
    private static final int MS_PER_WORD_NORMAL = 250;
    private static final int SPEED_NORMAL = 50;

    /**
     * SparseArray keeps keys sorted ascending, so index 0 is "0.5X" and index 5 is "2.0X";
     * getShowSpeed depends on this.
     */
    private static final SparseArray<String> SPEED_REAL_TO_SHOW = new SparseArray<>();

    static {
        SPEED_REAL_TO_SHOW.put(25, "0.5X");
        SPEED_REAL_TO_SHOW.put(38, "0.75X");
        SPEED_REAL_TO_SHOW.put(50, "1.0X");
        SPEED_REAL_TO_SHOW.put(63, "1.25X");
        SPEED_REAL_TO_SHOW.put(75, "1.5X");
        SPEED_REAL_TO_SHOW.put(100, "2.0X");
    }

    // ---- the book last listened to ----------------------------------------------------------

    public static TTSSaveBean createTTSBean(int bookId, String filePath, String position, int chapterIndex,
                                            String chapterName, boolean forbid, String coverPath) {
        TTSSaveBean bean = new TTSSaveBean();
        bean.setBookID(bookId);
        bean.setFilePath(filePath);
        bean.setCurPositon(position);
        bean.setCurChapterIndex(chapterIndex);
        bean.setCurChapterName(chapterName);
        bean.setForbid(forbid);
        bean.setBookCoverPath(coverPath);
        return bean;
    }

    public static void saveTTSBeanToSp(TTSSaveBean bean) {
        if (bean == null) {
            clearTTSBean();
            return;
        }
        // When serializing fails, the saved entry is cleared so that an older book is not
        // restored.
        try {
            SPHelper.getInstance().setString(SP_KEY_TTS_BEAN, bean.toJson().toString());
        } catch (JSONException e) {
            clearTTSBean();
        }
    }

    /** The book last listened to; null when there is none. */
    public static TTSSaveBean getTTSBeanFromSp() {
        String saved = SPHelper.getInstance().getString(SP_KEY_TTS_BEAN, "");
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            TTSSaveBean bean = TTSSaveBean.fromJson(new JSONObject(saved));
            // An entry without a file path counts as no book.
            return TextUtils.isEmpty(bean.getFilePath()) ? null : bean;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void clearTTSBean() {
        SPHelper.getInstance().setString(SP_KEY_TTS_BEAN, "");
    }

    // ---- what the reader offers --------------------------------------------------------------

    /** Whether the reader shows the listen entry for the book. */
    public static boolean isShowListen(BaseBook book) {
        return book != null && book.getBookItem() != null;
    }

    /** Whether to show the tip on double-tap listening: once, for a book that can be listened to. */
    public static boolean isShowTTSTips(BaseBook book) {
        // Reads and sets the flag, so this returns true at most once as long as the preference is
        // kept.
        if (!isShowListen(book) || SPHelper.getInstance().getBoolean(SP_KEY_TTS_TIPS_SHOWN, false)) {
            return false;
        }
        SPHelper.getInstance().setBoolean(SP_KEY_TTS_TIPS_SHOWN, true);
        return true;
    }

    // ---- speed and time --------------------------------------------------------------------

    /** Speed values of the engine (keys) with the labels the player shows. */
    public static SparseArray<String> getTTSMapSpeedRealToShow() {
        return SPEED_REAL_TO_SHOW;
    }

    /** The label of the speed at the index of the speed list. */
    public static String getShowSpeed(int index) {
        // An index outside the list gives the "1.0X" label.
        if (index < 0 || index >= SPEED_REAL_TO_SHOW.size()) {
            return SPEED_REAL_TO_SHOW.get(SPEED_NORMAL);
        }
        return SPEED_REAL_TO_SHOW.valueAt(index);
    }

    private static float speedFactor() {
        int speed = ConfigMgr.getInstance().getReadConfig().mTTSSpeed;
        // Speed 50 gives 1.0, 100 gives 2.0 and 25 gives 0.5. Zero or a negative speed counts as
        // normal.
        return speed <= 0 ? 1f : speed / (float) SPEED_NORMAL;
    }

    /** How long, in ms, the number of characters takes to speak at the current speed. */
    public static int getWordsPlayTimes(int words) {
        // 100 characters at speed 100 take 100 * 250 / 2 = 12500 ms; at speed 25 they take 50000
        // ms.
        return (int) (words * MS_PER_WORD_NORMAL / speedFactor());
    }

    /** How many characters are spoken in the time (ms) at the current speed; negative for negative times. */
    public static int getTimesPlayWordsWithSpeed(int millis) {
        // 10000 ms at speed 50 gives 10000 * 1 / 250 = 40 characters. The result is truncated.
        return (int) (millis * speedFactor() / MS_PER_WORD_NORMAL);
    }

    public static int convertToMinutes(long millis) {
        // Truncates: 119999 ms gives 1.
        return (int) (millis / 60000L);
    }

    /** The time in hours with one decimal, e.g. "1.5". */
    public static String millisecondsConvertToHours(long millis) {
        // 5400000 ms gives "1.5". Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.1f", millis / 3600000f);
    }

    /** "HH:mm:ss". */
    public static String millisecondsConvertToHMS(long millis) {
        // Negative times show as 00:00:00. Hours do not wrap, so 90000000 ms gives "25:00:00".
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "mm:ss". */
    public static String millisecondsConvertToMS(long millis) {
        long seconds = Math.max(0, millis / 1000);
        // Minutes do not wrap at 60, so 3723000 ms gives "62:03".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---- misc ------------------------------------------------------------------------------

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Devices before Android 7, where progress updates are throttled. */
    public static boolean isLowVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] concat(T[] first, T[] second) {
        // When one array is null the other is returned as it is, and when both are null the result
        // is null.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // The result takes the element type of first, so elements of second that do not fit make
        // arraycopy throw ArrayStoreException.
        T[] result = (T[]) Array.newInstance(first.getClass().getComponentType(), first.length + second.length);
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** Makes the text look bold by stroking it with the given width. */
    public static void setTextViewBold(TextView textView, float strokeWidth) {
        if (textView == null) {
            return;
        }
        // This is the view's own paint, so the stroke stays on this view until it is reset.
        Paint paint = textView.getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidth);
        textView.invalidate();
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        return toRoundCorner2(bitmap, radius, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The bitmap scaled to width x height with rounded corners. */
    public static Bitmap toRoundCorner2(Bitmap bitmap, int radius, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            // Returns the input itself, not a copy, when there is nothing to draw.
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, width, height);
        // The rounded mask must be drawn first. SRC_IN then keeps bitmap pixels only where the
        // mask is.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is stretched to width x height, and its aspect ratio is not kept.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        return output;
    }

    /** Unpacks the zip file into the folder; deletes the zip afterwards when asked. */
    public static boolean unzip(String zipPath, String destDir, boolean deleteZip) {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(zipPath)) {
            // The trailing separator stops a sibling folder such as "dest2" from passing the
            // prefix check for "dest".
            String destCanonical = dest.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // An entry that resolves outside destDir stops the unpacking with false. Files
                // already written stay.
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zip.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // On any IO failure the zip is kept and files already unpacked stay.
            return false;
        }
        if (deleteZip) {
            // The zip is deleted only after full success, and the result of delete is ignored.
            new File(zipPath).delete();
        }
        return true;
    }

    /**
     * The last entry in insertion order, or null for an empty or null map.
     */
    public static <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {
        if (map == null) {
            return null;
        }
        Map.Entry<K, V> tail = null;
        // Walks every entry, so the cost grows with the size of the map.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            tail = entry;
        }
        return tail;
    }
}
