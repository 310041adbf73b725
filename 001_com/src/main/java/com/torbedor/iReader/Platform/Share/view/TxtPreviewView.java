package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The picture shared for a passage or a comment: the text, the chapter, the book (cover, name,
 * author), the time, and a QR code of the book's share link. Filled from the bundle by
 * {@link #bindData} (txt, chapName, bookName, bookAuthor, bookCover, time, qrcode).
 */
public class TxtPreviewView extends LinearLayout {

    /**
     * Kept as given to the constructor. The type passed to bindData does not change it.
     */
    private final String type;
    private final TextView text;
    private final TextView chapter;
    private final ImageView cover;
    private final TextView bookName;
    private final TextView author;
    private final TextView time;
    private final ImageView qr;

    public TxtPreviewView(Context context, String type) {
        super(context);
        this.type = type;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(24);
        setPadding(pad, pad, pad, pad);

        text = new TextView(context);
        text.setTextSize(17);
        text.setTextColor(Color.BLACK);
        text.setLineSpacing(dp(4), 1f);
        addView(text);

        chapter = new TextView(context);
        chapter.setTextSize(12);
        chapter.setTextColor(Color.GRAY);
        chapter.setGravity(Gravity.END);
        chapter.setPadding(0, dp(12), 0, dp(20));
        addView(chapter);

        LinearLayout book = new LinearLayout(context);
        book.setOrientation(HORIZONTAL);
        book.setGravity(Gravity.CENTER_VERTICAL);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover box is 45x60 dp, a 3:4 frame, and the cover is cropped to fill it.
        book.addView(cover, new LayoutParams(dp(45), dp(60)));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(VERTICAL);
        names.setPadding(dp(10), 0, dp(10), 0);
        bookName = new TextView(context);
        bookName.setTextSize(14);
        bookName.setTextColor(Color.BLACK);
        author = new TextView(context);
        author.setTextSize(12);
        author.setTextColor(Color.GRAY);
        time = new TextView(context);
        time.setTextSize(10);
        time.setTextColor(Color.GRAY);
        names.addView(bookName);
        names.addView(author);
        names.addView(time);
        // Zero width with weight 1 gives the names the space left between the cover and the QR
        // code.
        book.addView(names, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        qr = new ImageView(context);
        book.addView(qr, new LayoutParams(dp(60), dp(60)));
        addView(book);
    }

    /**
     * Truncates to whole pixels. For example, 45 dp at density 2.625 is 118.125, which becomes 118
     * px.
     */
    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public String getType() {
        return type;
    }

    /**
     * A null bundle leaves every view as it was. A missing key shows empty text.
     */
    public void bindData(String type, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        text.setText(bundle.getString("txt", ""));
        chapter.setText(bundle.getString("chapName", ""));
        bookName.setText(bundle.getString("bookName", ""));
        author.setText(bundle.getString("bookAuthor", ""));
        long t = bundle.getLong("time", 0L);
        // The time is in epoch milliseconds, formatted in the default locale and time zone. A
        // value of 0 or less shows nothing.
        time.setText(t > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(t)) : "");
        String coverPath = bundle.getString("bookCover", "");
        // The cover is set only when the path names an existing file. Otherwise the previous image
        // stays.
        if (!TextUtils.isEmpty(coverPath) && new File(coverPath).isFile()) {
            cover.setImageBitmap(BitmapFactory.decodeFile(coverPath));
        }
        String link = bundle.getString("qrcode", "");
        if (!TextUtils.isEmpty(link)) {
            // Encoded at the QR view's own 60 dp in pixels.
            Bitmap code = qrCode(link, dp(60));
            if (code != null) {
                qr.setImageBitmap(code);
            }
        }
    }

    /**
     * Returns null when the content cannot be encoded. The QR view is then left unset.
     */
    private static Bitmap qrCode(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major layout: pixel (x, y) sits at y*w+x. With w=158, (3, 2) is index
                    // 319.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // Sized from the matrix rather than from the requested size.
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }
}
