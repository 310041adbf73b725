/*
 * A full-size overlay that shows a loading animation at first, then, through showState, either
 * hides itself or shows an icon and a message for the empty or load-error case. The state field is
 * shared between showState and the message's click handler. In the error state a tap on the
 * message switches back to loading and calls the retry listener, so the caller can reload and call
 * showState again.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.ReadPageAdManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;

/**
 * 空数据的时候的处理
 */

public class EmptyViewGroup extends RelativeLayout
{
    private int                 state;
    /**
     * State codes passed to showState; any other value leaves the icon unchanged but still stops
     * the loading view and shows the message.
     */
    public final static int     STATE_HIDDEN              = 0;
    public final static int     STATE_LOADING_ERROR       = 1;
    public final static int     STATE_EMPTY               = 2;
    private String              backgroundColor           = "#fcfcfc";
    public ImageView            iconView;                                     // 图标
    public TextView             messageView;                                  // 文字
    private OnRetryListener     retryListener;
    public BallProgressBar loadingView;

    public interface OnRetryListener
    {
        void onRetry();
    }

    public EmptyViewGroup(Context context)
    {
        this(context, null);
    }

    public EmptyViewGroup(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EmptyViewGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 初始化空的界面,包含一个ImageView 和一个TextView
     * 
     * @param context
     */
    private void initViews(Context context)
    {
        int padding_15 = Util.dipToPixel(context, 15);
        int icon_width = Util.dipToPixel(context, 150);
        int icon_height = Util.dipToPixel(context, 100);
        // Builds the starting state: the ball animation centred and running, with an empty icon
        // and message in a centred vertical column.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new BallProgressBar(context);
        loadingView.setMaxRadius(5);
        loadingView.setMinRadius(2);
        loadingView.setmDistance(6);
        loadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((LayoutParams) loadingView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setTextColor(ReadMenuAdapter.getChapterEmptyTextColor());
        messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) messageView.getLayoutParams()).topMargin = padding_15;
        ((LinearLayout.LayoutParams) messageView.getLayoutParams()).bottomMargin = padding_15;
        
        iconView = new ImageView(context);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        LinearLayout llItemViews = new LinearLayout(getContext());
        llItemViews.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        llItemViews.setOrientation(LinearLayout.VERTICAL);
        llItemViews.setGravity(Gravity.CENTER_HORIZONTAL);
        
        llItemViews.addView(iconView, 0);
        llItemViews.addView(messageView, 1);
        
        ((LayoutParams) llItemViews.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(llItemViews);
        // The loading view is added after the column, so it draws on top of it.
        addView(loadingView);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startBallAnimation();
        messageView.setOnClickListener(new OnClickListener()
        {
            
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                // Taps count as retries only in the error state; in every state the click is still
                // passed to the analytics tracker.
                if(state == STATE_LOADING_ERROR)
                {
                    // The message and icon are hidden so only the animation shows until showState
                    // is called again.
                    v.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.startBallAnimation();
                    iconView.setVisibility(View.GONE);
                    if (retryListener != null)
                        retryListener.onRetry();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    
    /**
     * 显示不同的样式和文字
     * 
     * @param state
     *            显示状态 1,加载失败 2 空数据
     * @param message
     *            文字提示
     */
    public void showState(int state, String message)
    {
        Bitmap target = null;
        // The state is stored before any branching, so even STATE_HIDDEN changes what the click
        // handler sees.
        this.state = state;
        if (state == STATE_EMPTY)
        {
            target = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
                    R.drawable.book_description_empty_icon);
        }
        else if (state == STATE_HIDDEN)
        {
            // Hiding returns early without stopping the loading animation or changing the
            // children.
            setVisibility(View.GONE);
            return;
        }
        else if (state == STATE_LOADING_ERROR)
        {
            target = VolleyLoader.getInstance()
                    .get(PluginRely.getAppContext(), R.drawable.icon_loading_error);
        }
        
        // The icon is replaced only when a bitmap was chosen, and is then dimmed according to the
        // night mode flag.
        if (iconView != null && target != null)
        {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(target);
            ReadPageAdManager.setDimmed(iconView,PluginRely.getEnableNight());
        }
        if (loadingView != null)
        {
            // INVISIBLE rather than GONE keeps the loading view's space in the layout, and its
            // animation is stopped.
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.stopBallAnimation();
        }
        setVisibility(View.VISIBLE);
        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        
    }
    
    public void setRetryListener(OnRetryListener retryListener)
    {
        this.retryListener = retryListener;
    }
}
