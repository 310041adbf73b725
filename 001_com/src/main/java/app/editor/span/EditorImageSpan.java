/*
 * Draws an editor image block in one of two modes. In upload mode it works from a local picture,
 * compressing a camera capture when needed. In download mode it fetches a remote picture. The
 * block paints a different overlay for each state: a progress spinner with text, a reload icon
 * with a failure message, or a path-error message. Construction chooses the mode, prepares the
 * local file, builds paints and status texts, measures the display size, and only then starts the
 * download or checks the local file. Download results, upload failure and each progress animation
 * frame reach the host through onSpanChanged. handleTap restarts the work when the reload area is
 * tapped.
 */
package app.editor.span;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.MultipartUploader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressDrawable;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.uploadicon.UploadIconHelper;

/**
 * 图片Span块
 */
public class EditorImageSpan extends EditorSpan {

    /**
     * 有图片状态：图片半透明显示，待加载显示loading
     */
    private static final int STATE_LOADING = 1;

    /**
     * 有图片状态：加载重试，加载失败可以走到
     */
    private static final int STATE_RETRY = 2;

    /**
     * 有图片状态：图片已经加载完成，显示百分百不透明
     */
    private static final int STATE_LOADED = 3;

    /**
     * 无图片状态：开始加载loading图案
     */
    private static final int STATE_DOWNLOADING = 4;

    /**
     * 无图片状态：加载失败，可以重试
     */
    private static final int STATE_FAILED = 5;

    /**
     * 读取本地图片失败，无法上传或者加载，不可重试
     */
    private static final int STATE_ERROR = 6;

    /**
     * loading图案和文本间隔、图案高度
     */
    private static final int TEXT_GAP = Util.dipToPixel2(8);
    /**
     * ICON_SIZE sets both the spinner size and the horizontal step from the spinner to its label.
     */
    private static final int ICON_SIZE = Util.dipToPixel2(16);
    private static final int ICON_PADDING = Util.dipToPixel2(5);

    /**
     * Holds one of the STATE_ constants, and drawContent and isReloadHit branch on it. It is
     * assigned only by startDownload, the download and upload result handlers, and checkLocalFile.
     */
    private int state;

    /**
     * Set only after a successful download. It is drawn only in the LOADING, RETRY and LOADED
     * states.
     */
    private Bitmap bitmap;

    /**
     * 图片宽高
     */
    private int bitmapWidth, bitmapHeight, width, height;
    /**
     * bitmap绘制区域
     */
    private Rect bitmapRect;

    /**
     * The alpha of this paint is reset on every draw, depending on the state.
     */
    private Paint bitmapPaint;

    private Paint backgroundPaint;

    private Paint textPaint;

    /**
     * 各种状态文字
     */
    private String uploadingText, downloadingText, loadFailText;
    private String uploadFailText, downloadFailText, pathErrorText;
    /**
     * The failure message chosen in initState: the full upload or download text, or the shorter
     * loadFailText when the full one would not fit.
     */
    private String currentErrorText;

    /**
     * 各种状态文字宽度
     */
    private int uploadingWidth, downloadingWidth;
    /**
     * Each width is the whole icon + gap + text group, which drawContent uses to center the group
     * horizontally.
     */
    private int uploadFailWidth, downloadFailWidth, pathErrorWidth;

    /**
     * Full line height of the status text (font bottom minus top), used to center text on the
     * icons.
     */
    private int textHeight;
    /**
     * error状态图标
     */
    private Drawable reloadIcon;
    /**
     * error状态图标可交互区域
     */
    private Rect iconBounds;
    /**
     * loading状态
     */
    private MaterialProgressDrawable progressDrawable;
    /**
     * loading动画刷新回调
     */
    private Drawable.Callback progressCallback;
    private MultipartUploader downloadTask;
    /**
     * 图片信息
     */
    private ImgInsertInfo imgInfo;
    /**
     * 压缩过的路径
     */
    private String cachePath;

    /**
     * Upload mode: the image is built from a local path, and its dimensions are read from the
     * file.
     */
    public EditorImageSpan(String path, String circleId) {
        imgInfo = new ImgInsertInfo();
        imgInfo.mLocalPath = path;
        imgInfo.mCircleId = circleId;

        initState(true);
    }

    /**
     * Download mode applies only when the info carries image URLs. Otherwise the info is handled
     * as an upload from its local path.
     */
    public EditorImageSpan(ImgInsertInfo info) {
        imgInfo = info;

        initState(!info.hasImageUrls());
    }

    /**
     * Called for checkLocalFile's side effects: the state becomes STATE_ERROR if the local file is
     * gone, and otherwise cachePath is brought up to date.
     */
    private void ensureCachePath() {
        if (checkLocalFile()) {
        }
    }

    private void startDownload() {
        // With no URL to fetch, the span goes straight to STATE_FAILED, which shows the reload
        // icon.
        if (imgInfo == null || StringUtil.isEmpty(imgInfo.showImgurl)) {
            onDownloadFailed();
            return;
        }

        progressDrawable.start();
        // STATE_DOWNLOADING makes drawContent show the spinner with the downloading text over the
        // background.
        state = STATE_DOWNLOADING;

        // The cache key is derived from the URL and is used to reject responses meant for another
        // request.
        String cacheKey = PluginRely.getDownloadFullIconPathHashCode(imgInfo.showImgurl);
        VolleyLoader.getInstance().get(imgInfo.showImgurl, cacheKey, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
                onDownloadFailed();
            }

            @Override
            public void onResponse(ImageContainer response, boolean firstFrame) {
                // Only a live bitmap with the matching key counts as success. Anything else,
                // including a null bitmap, marks the download as failed.
                if (response.mBitmap != null && !response.mBitmap.isRecycled() &&
                        response.mCacheKey.equalsIgnoreCase(cacheKey)) {
                    bitmap = response.mBitmap;
                    onDownloadSuccess();
                } else {
                    onDownloadFailed();
                }
            }
        });
    }

    /**
     * Paints the bitmap centered in the span, or the plain background when there is no usable
     * bitmap or the state is one without an image.
     */
    private void drawBitmapOrBackground(Canvas canvas) {
        if ((STATE_LOADING == state || STATE_RETRY == state || STATE_LOADED == state)
                && bitmap != null && !bitmap.isRecycled()) {
            // Images that are not fully loaded are drawn at 38/255, about 15% opacity, so overlay
            // text stays readable.
            bitmapPaint.setAlpha(STATE_LOADED == state ? 255 : 38);
            // The span is at least 100dp in each direction, so the scaled bitmap can be smaller
            // than the span. For example, a 47×478 bitmap in a 100×478 span gives xDiff = 53. The
            // background is filled first and the bitmap is shifted right by 26.
            int xDiff = width - bitmapWidth, yDiff = height - bitmapHeight;
            if (xDiff != 0 || yDiff != 0) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

                canvas.save();
                canvas.translate(xDiff / 2, yDiff / 2);
                // The whole bitmap is used as the source and scaled into the measured size.
                canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
                canvas.restore();
            } else {
                canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
            }
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        }
    }

    /**
     * After STATE_FAILED, a tap on the reload area calls startDownload again.
     */
    private void onDownloadFailed() {
        progressDrawable.stop();
        state = STATE_FAILED;

        if (listener != null) {
            listener.onSpanChanged(this);
        }
    }

    /**
     * Upload failure moves to STATE_RETRY, so a tap on the reload area runs checkLocalFile again.
     * cachePath is kept only when it is the local path itself.
     */
    private void onUploadFailed() {
        progressDrawable.stop();
        state = STATE_RETRY;

        //缓存路径为空或与原路径不同时，删除缓存
        if (StringUtil.isEmpty(cachePath) || !cachePath.equals(imgInfo.mLocalPath)) {
            FILE.delete(cachePath);
        }

        if (listener != null) {
            listener.onSpanChanged(this);
        }
    }

    /**
     * STATE_LOADED draws the bitmap fully opaque with no overlay.
     */
    private void onDownloadSuccess() {
        progressDrawable.stop();
        state = STATE_LOADED;

        if (listener != null) {
            listener.onSpanChanged(this);
        }
    }

    /**
     * The order matters. prepareLocalFile may replace mLocalPath with a compressed copy, and
     * measureBitmap then reads that copy. The failure-text fallback compares against getWidth, so
     * it must come after measureBitmap.
     */
    private void initState(boolean isUpload) {
        //压缩后的路径
        prepareLocalFile(isUpload);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));

        bitmapPaint = new Paint();

        textPaint = new Paint();
        //文字
        textPaint.setTextSize(Util.dipToPixel2(13));
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getResources().getColor(R.color.color_A6222222));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Used to center a line of text on an icon. For example, top −12 and bottom 4 give
        // textHeight = 16.
        textHeight = (int) (metrics.bottom - metrics.top);
        //上传、下载状态文字
        if (isUpload) {
            uploadingText = APP.getString(R.string.editor_zyimgspan_uploading);
            uploadFailText = APP.getString(R.string.editor_zyimgspan_uploadfail);
            // Only the strings for the current mode are loaded. The other mode's texts and widths
            // are left unset.
            pathErrorText = APP.getString(R.string.editor_zyimgspan_path_error);
        } else {
            downloadingText = APP.getString(R.string.editor_zyimgspan_downloading);
            downloadFailText = APP.getString(R.string.editor_zyimgspan_downloadfail);
        }
        // loadFailText is the short fallback for either mode.
        loadFailText = APP.getString(R.string.editor_zyimgspan_loadfailsimple);

        initProgressDrawable();

        reloadIcon = APP.getResources().getDrawable(R.drawable.zyeditor_span_reload);
        int iconSize = Util.dipToPixel2(20);
        // Bounds are 20dp square. The layout math uses the icon's intrinsic width and height.
        reloadIcon.setBounds(0, 0, iconSize, iconSize);

        measureBitmap(isUpload);

        if (isUpload) {
            uploadingWidth = ICON_SIZE + TEXT_GAP + (int) textPaint.measureText(uploadingText);
            currentErrorText = uploadFailText;
            uploadFailWidth = reloadIcon.getIntrinsicWidth() + TEXT_GAP + (int) textPaint.measureText(currentErrorText);
            // For example, if the failure text plus the icon and gap needs 150px but the span is
            // 120px wide, the shorter loadFailText is measured and used instead.
            if (uploadFailWidth > getWidth()) {
                currentErrorText = loadFailText;
                uploadFailWidth = reloadIcon.getIntrinsicWidth() + TEXT_GAP + (int) textPaint.measureText(currentErrorText);
            }
            pathErrorWidth = (int) textPaint.measureText(pathErrorText);
        } else {
            downloadingWidth = ICON_SIZE + TEXT_GAP + (int) textPaint.measureText(downloadingText);
            currentErrorText = downloadFailText;
            downloadFailWidth = reloadIcon.getIntrinsicWidth() + TEXT_GAP + (int) textPaint.measureText(currentErrorText);
            if (downloadFailWidth > getWidth()) {
                currentErrorText = loadFailText;
                downloadFailWidth = reloadIcon.getIntrinsicWidth() + TEXT_GAP + (int) textPaint.measureText(currentErrorText);
            }
        }

        // The base constructor ran updateOffset while width was still 0, giving offsetX = maxWidth
        // / 2. This call recomputes it with the measured width.
        updateOffset();

        // iconBounds starts out all zero, so isReloadHit is false until a failure state has been
        // drawn.
        iconBounds = new Rect();

        // Work starts last so that everything its callbacks touch (spinner, state texts, sizes)
        // already exists.
        if (isUpload) {
            ensureCachePath();
        } else {
            startDownload();
        }
    }

    private void prepareLocalFile(boolean isUpload) {
        //压缩图片并替换原路径
        if (isUpload && !StringUtil.isEmpty(imgInfo.mLocalPath)
                && UploadIconHelper.cameraImagePath.equals(imgInfo.mLocalPath)
                && FILE.isExist(imgInfo.mLocalPath)) {
            // Adding the current time makes the compressed file name differ on each call for the
            // same capture path.
            String compressPath = imgInfo.mLocalPath + System.currentTimeMillis();
            cachePath = UploadIconHelper.compressImage(imgInfo.mLocalPath, String.valueOf(compressPath.hashCode()));
            if (FILE.isExist(cachePath)) {
                // The original capture is deleted only after the compressed copy exists. From then
                // on mLocalPath points at that copy, so cachePath equals mLocalPath.
                FILE.deleteFileSafe(imgInfo.mLocalPath);
                imgInfo.mLocalPath = cachePath;
            } else {
                // Compression failed. An empty cachePath makes checkLocalFile compress again from
                // the original path.
                cachePath = "";
            }
        }
    }

    private void initProgressDrawable() {
        //loading
        progressDrawable = new MaterialProgressDrawable(APP.getAppContext());
        progressDrawable.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        progressDrawable.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));

        int strokeWidth = Util.dipToPixel2(2);
        // A 16dp spinner with a 2dp stroke gets a ring radius of (16 − 4) / 2 = 6dp.
        progressDrawable.setSizeParameters(ICON_SIZE, ICON_SIZE, (ICON_SIZE - strokeWidth * 2) / 2,
                strokeWidth, 0, 0);
        progressDrawable.setAlpha(255);
        progressDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        // Each animation invalidation is forwarded as onSpanChanged, so the host redraws the span
        // for every spinner frame.
        progressCallback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {
                if (listener != null) {
                    listener.onSpanChanged(EditorImageSpan.this);
                }
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {

            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {

            }
        };
        progressDrawable.setCallback(progressCallback);
    }

    /**
     * 图片宽高，如果读取图片失败，默认为100dp
     *
     * @param fromLocal 是否读取本地图片
     */
    private void measureBitmap(boolean fromLocal) {
        /**
         * 默认宽高，如果读取图片失败，以该尺寸正方形显示
         */
        int normalSize = Util.dipToPixel2(100);
        /**
         * 默认放大临界点
         */
        int TARGET_WIDTH = Util.dipToPixel2(134);
        // The span defaults to a 100dp square. That size also stays when no dimensions can be
        // read, since bitmapWidth of 0 skips every scaling step.
        width = height = normalSize;

        // Without a positive maxWidth, the span returns with the default square and no bitmapRect.
        if (maxWidth <= 0) {
            return;
        }

        if (fromLocal && !StringUtil.isEmpty(imgInfo.mLocalPath) && FILE.isExist(imgInfo.mLocalPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // outWidth and outHeight are filled from the file header even though the returned
            // bitmap is discarded.
            BitmapFactory.decodeFile(imgInfo.mLocalPath, options);
            bitmapWidth = options.outWidth;
            bitmapHeight = options.outHeight;
            // The measured size is stored back into imgInfo.
            imgInfo.width = bitmapWidth;
            imgInfo.height = bitmapHeight;
        } else if (!fromLocal && imgInfo != null) {
            // Remote images rely on the size recorded in imgInfo. If it is 0×0, the span stays at
            // the 100dp default.
            bitmapWidth = imgInfo.width;
            bitmapHeight = imgInfo.height;
        }

        // Example at density 1 with a 320px screen: maxWidth = 279, allowableMaxWidth = 269, and
        // allowableMaxHeight = 269 × 16 / 9 = 478.
        int allowableMaxWidth = maxWidth - SMALL_MARGIN * 2;
        //标准宽高比16:9
        int allowableMaxHeight = allowableMaxWidth * 16 / 9;
        float ratio;
        /**
         * 如果图片宽度大于134dp，需要缩放到规定宽度
         */
        if (bitmapWidth > TARGET_WIDTH && bitmapWidth < allowableMaxWidth) {
            // This step scales a medium-width image up to the full allowed width. For example,
            // 200×150 gives ratio = 200 / 269 ≈ 0.744, so the result is 269×201. Dividing by a
            // ratio below 1 enlarges the height, and the compound assignment truncates to int.
            ratio = (bitmapWidth + 0.0f) / allowableMaxWidth;
            bitmapWidth = allowableMaxWidth;
            bitmapHeight /= ratio;
        }
        /**
         * 如果高度大于屏幕最大高宽比，需要通过最大高宽比缩放
         */
        if (bitmapHeight > allowableMaxHeight) {
            // For example, 100×1000 gives ratio = 1000 / 478 ≈ 2.09, so the result is 47×478.
            ratio = (bitmapHeight + 0.0f) / allowableMaxHeight;
            bitmapHeight = allowableMaxHeight;
            bitmapWidth /= ratio;
        }
        /**
         * 宽度大于屏幕宽度，宽度缩放为屏幕宽度
         */
        if (bitmapWidth > allowableMaxWidth) {
            // For example, 1000×500 first becomes 956×478 in the height step. Here ratio ≈ 3.55,
            // so it ends as 269×134.
            ratio = (bitmapWidth + 0.0f) / allowableMaxWidth;
            bitmapWidth = allowableMaxWidth;
            bitmapHeight /= ratio;
        }

        // The span size is the larger of the 100dp default and the scaled bitmap.
        // drawBitmapOrBackground centers any leftover space.
        if (width < bitmapWidth) {
            width = bitmapWidth;
        }
        if (height < bitmapHeight) {
            height = bitmapHeight;
        }

        // The rect is anchored at the origin. Centering is done by translating the canvas, not by
        // moving the rect.
        bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        /**
         * 不同状态下绘制
         */
        if (STATE_LOADED == state) {
            drawBitmapOrBackground(canvas);
        } else if (STATE_LOADING == state || STATE_DOWNLOADING == state) {
            drawBitmapOrBackground(canvas);

            int horizontalOffset = 0;
            int textWidth = STATE_LOADING == state ? uploadingWidth : downloadingWidth;
            // When the group is wider than the span, it is left-aligned at offset 0 instead of
            // being centered.
            if (getWidth() > textWidth) {
                horizontalOffset = (getWidth() - textWidth) / 2;
            }
            int verticalOffset = (getHeight() - ICON_SIZE) / 2;

            canvas.save();
            canvas.translate(horizontalOffset, verticalOffset);
            progressDrawable.draw(canvas);
            // Moves past the spinner and gap. (ICON_SIZE − textHeight) / 2 centers the text box on
            // the icon, and subtracting the negative ascent moves down to the baseline.
            canvas.translate(ICON_SIZE + TEXT_GAP, (ICON_SIZE - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(STATE_LOADING == state ? uploadingText : downloadingText, 0, 0, textPaint);
            canvas.restore();
        } else if (STATE_RETRY == state || STATE_FAILED == state) {
            drawBitmapOrBackground(canvas);

            int horizontalOffset = 0;
            int textWidth = STATE_RETRY == state ? uploadFailWidth : downloadFailWidth;
            if (getWidth() > textWidth) {
                horizontalOffset = (getWidth() - textWidth) / 2;
            }
            int verticalOffset = (getHeight() - reloadIcon.getIntrinsicHeight()) / 2;

            canvas.save();
            canvas.translate(horizontalOffset, verticalOffset);
            // iconBounds uses the same coordinate space as bounds. It spans the whole
            // icon-plus-text width and extends ICON_PADDING above and below the icon, so tapping
            // the message also counts.
            iconBounds.left = bounds.left + horizontalOffset;
            iconBounds.top = bounds.top + verticalOffset - ICON_PADDING;
            iconBounds.right = iconBounds.left + textWidth;
            iconBounds.bottom = iconBounds.top + reloadIcon.getIntrinsicHeight() + ICON_PADDING * 2;
            reloadIcon.draw(canvas);
            canvas.translate(reloadIcon.getIntrinsicWidth() + TEXT_GAP, (reloadIcon.getIntrinsicHeight() - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(currentErrorText, 0, 0, textPaint);
            canvas.restore();
        } else if (STATE_ERROR == state) {
            drawBitmapOrBackground(canvas);

            int horizontalOffset = 0;
            if (getWidth() > pathErrorWidth) {
                horizontalOffset = (getWidth() - pathErrorWidth) / 2;
            }
            // The path error is text only, with no reload area, because the file cannot be read.
            float verticalOffset = (getHeight() - textHeight) / 2 - textPaint.ascent();

            canvas.save();
            canvas.translate(horizontalOffset, verticalOffset);
            canvas.drawText(pathErrorText, 0, 0, textPaint);
            canvas.restore();
        }
    }

    @Override
    public int getHorizontalPadding() {
        // Image spans use only the 3dp INNER_GAP, so the close icon sits 3dp from the top-right
        // corner.
        return INNER_GAP;
    }

    @Override
    public int getVerticalPadding() {
        return INNER_GAP;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * 如果网络图片正在加载／在上传，需要删除的时候，取消加载。
     */
    public void delete() {
        // Cancelling happens only in STATE_LOADING. In every other state this method does nothing.
        if (STATE_LOADING == state) {
            if (downloadTask != null) {
                downloadTask.cancel();
            }

            if (progressDrawable != null) {
                progressDrawable.stop();
            }
        }
    }

    /**
     * 处理点击：关闭图标或重新加载
     *
     * @param x 点击事件x坐标
     * @param y 点击事件y坐标
     * @return 是否处理了点击
     */
    @Override
    public boolean handleTap(int x, int y) {
        // The close icon has priority: a tap that hits it never reaches the reload handling.
        boolean handled = super.handleTap(x, y);
        if (!handled && isReloadHit(x, y)) {
            handled = true;

            if (STATE_RETRY == state) {
                // Retrying an upload runs checkLocalFile again. Retrying a download fetches the
                // URL again.
                ensureCachePath();
            } else if (STATE_FAILED == state) {
                startDownload();
            }
        }

        return handled;
    }

    /**
     * 判断x,y坐标是否在关闭或重新加载区域
     *
     * @param x 点击事件x坐标
     * @param y 点击事件y坐标
     * @return 是否点中了关闭或重新加载
     */
    @Override
    public boolean isOnCloseIcon(int x, int y) {
        boolean handled = super.isOnCloseIcon(x, y);
        // Reports true for either the close icon or the reload area.
        return !handled ? isReloadHit(x, y) : handled;
    }

    private boolean isReloadHit(int x, int y) {
        // The check uses strict inequalities against iconBounds from the most recent failure-state
        // draw.
        return (STATE_RETRY == state || STATE_FAILED == state) &&
                x > iconBounds.left && x < iconBounds.right &&
                y > iconBounds.top && y < iconBounds.bottom;
    }


    public ImgInsertInfo getImgInsertInfo() {
        return imgInfo;
    }

    /**
     * @return true：本地图片存在
     */
    private boolean checkLocalFile() {
        // A missing local file is permanent: STATE_ERROR shows the path error and offers no
        // reload.
        if (StringUtil.isEmpty(imgInfo.mLocalPath) || !FILE.isExist(imgInfo.mLocalPath)) {
            state = STATE_ERROR;
            return false;
        }
        // Compression happens only when cachePath is not already the local path. This call names
        // the file from the path hash without a timestamp, so repeated calls for one path use the
        // same name.
        if (StringUtil.isEmpty(cachePath) || !cachePath.equals(imgInfo.mLocalPath)) {
            String imagePath = imgInfo.mLocalPath;
            cachePath = UploadIconHelper.compressImage(imgInfo.mLocalPath, String.valueOf(imagePath.hashCode()));
        }
        return true;
    }
}
