/*
 * Shows one pending download row: chapter title, book name, a status line and a status icon, all
 * chosen from the entry's downloadStatus each time bind runs. bind stores the entry, fills the
 * text, picks the icon style and installs click handlers that forward to the
 * DownloadItemActionListener. ChapterBean entries take progress text from BatchDownloaderManager,
 * while other entries read byte counts from CartoonDownloadManager and animate the shown size from
 * the last value to the new one.
 */
package com.torbedor.iReader.batch.adapter;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.view.DownloadingStatusView;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

import download.callback.DownloadItemActionListener;

public class DownloadingHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "DownloadingHolder";

    private static final int ANIMATION_DURATION = 2000;

    private View rootView;
    /**
     * Entry last bound here; the adapter compares it with checkEquals to find the row to refresh.
     */
    public DownloadData data;
    //标题
    private TextView title;
    //书名
    private TextView bookName;
    //进度
    private TextView status;
    //暂停提示
    private TextView pauseHint;
    //删除按钮
    private ImageView clearButton;
    //状态view
    private DownloadingStatusView statusView;
    private DownloadItemActionListener listener;

    /**
     * Size animation for non-chapter entries; every state other than -2 and 1 cancels it so it
     * cannot overwrite the new status text.
     */
    private ValueAnimator animator;
    /**
     * Byte count the last animation aimed at, used as the next one's start; it belongs to the
     * holder, and bind does not reset it when the holder shows another entry.
     */
    private long lastProgress;
    private View divider;

    public DownloadingHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        title = itemView.findViewById(R.id.tv_download_title);
        bookName = itemView.findViewById(R.id.tv_download_book_name);
        status = itemView.findViewById(R.id.tv_download_status);
        pauseHint = itemView.findViewById(R.id.tv_download_status_pause_hint);
        clearButton = itemView.findViewById(R.id.iv_download_clear);
        statusView = itemView.findViewById(R.id.iv_tail);
        divider = itemView.findViewById(R.id.download_divider);
    }

    private void bindText(DownloadData data)
    {
        if(data == null)
        {
            return;
        }
        title.setText(data.getChapterName());
        boolean isChapter = data instanceof ChapterBean;
        if(isChapter)
        {
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
        }
        else
        {
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
        }
        if(!TextUtils.isEmpty(data.getBookName()))
        {
            bookName.setVisibility(View.VISIBLE);
            bookName.setText(data.getBookName());
        }
        else
        {
            bookName.setVisibility(View.GONE);
        }
        // Colour and hint are reset on every bind because holders are recycled, state 8 turns the
        // text red and chapter progress can show the hint.
        status.setTextColor(0x59222222);
        pauseHint.setVisibility(View.GONE);
        int state = data.downloadStatus;
        switch (state)
        {
            case -1:
                cancelAnimation();
                String errMsg  = PluginRely.getAppContext().getResources().getString(R.string.download_state_error);
                status.setText(errMsg);
                break;
            case 0:
            case 2:
                cancelAnimation();
                String pauseMsg = PluginRely.getAppContext().getResources()
                    .getString(R.string.download_state_pause);
                status.setText(pauseMsg);
                break;
            case -2:
            case 1:
                if(isChapter)
                {
                    cancelAnimation();
                    String progress = BatchDownloaderManager.instance().getDownloadProgress(((ChapterBean)data).mBookId,data.getChapterId());
                    status.setText(progress);
                    // The hint appears only when BatchDownloaderManager returns non-empty progress
                    // text.
                    pauseHint.setVisibility(StringUtil.isEmpty(progress) ? View.GONE : View.VISIBLE);
                }
                else
                {
                    DOWNLOAD_INFO info = CartoonDownloadManager.getInstance().getDownloadInfo(data.getBookId(), data.getChapterId());
                    // Animates only with a positive total that is not below the current size;
                    // otherwise the status text keeps whatever it showed before.
                    if(info!=null && info.fileTotalSize > 0 && info.fileTotalSize >= info.fileCurrSize)
                    {
                        pauseHint.setVisibility(View.GONE);
                        // Whether the download record itself reports state 1 decides if a running
                        // animation is left alone.
                        startProgressAnimation(status,info.fileCurrSize,info.fileTotalSize,info.downloadStatus == 1);
                    }
                    else
                    {
                        pauseHint.setVisibility(View.GONE);
                    }
                }
                break;
            case 8:
                cancelAnimation();
                String buyMsg = PluginRely.getAppContext().getResources().getString(R.string.download_state_needs_buy);
                status.setTextColor(0xffe8554d);
                status.setText(buyMsg);
                break;
            case 3:
                cancelAnimation();
                String waitingMsg = PluginRely.getAppContext().getResources().getString(R.string.download_state_quenueing);
                status.setText(waitingMsg);
                break;
            case 4:
                cancelAnimation();
                break;
        }

    }

    private void bindClicks(DownloadData data,DownloadingHolder holder)
    {
        // The row and the status icon both toggle the download and the clear button asks to remove
        // it; the listener field is read at click time, so it must be set before a click arrives.
        // Each handler also reports the click to the tracking helper.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                listener.onToggleDownload(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                listener.onToggleDownload(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                listener.onClearDownload(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void startProgressAnimation(TextView statusText, long start,long total,boolean isDownloading)
    {
        // While downloading, an update arriving during a running animation is dropped and
        // lastProgress stays put, the animation finishing at its old target.
        if(animator!=null && animator.isRunning() && isDownloading)
        {
            return;
        }
        if(animator!=null && animator.isRunning())
        {
            animator.cancel();
            animator = null;
        }
        // Example: with lastProgress 0 and start 5,000,000, the text counts from 0 to 5,000,000
        // over 2000 ms, both sizes formatted by Util.fastFileSizeToM, and the next animation
        // begins at 5,000,000.
        animator = ValueAnimator.ofObject(new LongEvaluator(),lastProgress,start);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long percent = (Long) animation.getAnimatedValue();
                statusText.setText(Util.fastFileSizeToM(percent)+"/"+Util.fastFileSizeToM(total)+"  点击暂停");
            }
        });
        animator.start();
        // Set as the animation starts, so a restart begins from the previous target even if this
        // one is cancelled early.
        lastProgress = start;
    }

    private static class LongEvaluator implements TypeEvaluator<Long>
    {
        @Override
        public Long evaluate(float fraction, Long startValue, Long endValue) {
            // Linear interpolation truncated to a long: fraction 0.5 from 1000 to 3000 gives 2000,
            // and 0.25 from 0 to 10 gives 2.
            return (long)(startValue+fraction*(endValue-startValue));
        }
    }

    private void cancelAnimation()
    {
        if(animator!=null)
        {
            if(animator.isRunning())
            {
                animator.cancel();
            }
            animator = null;
        }
    }

    private void bindStatusView(DownloadData data)
    {
        if(data == null)
        {
            return;
        }
        // States not listed keep style 0; state 4 shares style 1 with -2 and 1, and 8 shares style
        // 2 with 0 and 2.
        int viewStyle = 0;
        int state = data.downloadStatus;
        switch (state)
        {
            case -2:
            case 1:
            case 4:
                viewStyle = 1;
                break;
            case 0:
            case 2:
            case 8:
                viewStyle = 2;
                break;
            case -1:
                viewStyle = 4;
                break;
            case 3:
                viewStyle = 3;
                break;
        }
        statusView.setStatus(viewStyle);
    }

    public void setListener(DownloadItemActionListener listener)
    {
        this.listener = listener;
    }

    public void bind(DownloadData data, DownloadingHolder holder)
    {
        this.data = data;
        bindText(data);
        bindStatusView(data);
        bindClicks(data,holder);
    }
}
