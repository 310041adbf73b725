/*
 * An abstract FrameLayout base for reader task progress widgets. It defines style and task-type
 * constants and the abstract progress, tip and pop methods that subclasses implement. Every
 * constructor calls the abstract init(context), so a subclass init runs before that subclass's own
 * field initializers. An ITaskTypeHelper is chosen from mTaskType, either eagerly through
 * setTaskType or lazily through getHelper. The base also keeps the pop side and double-task flags,
 * and sends exposure and click events to SensorsDataHelper.
 */
package com.torbedor.iReader.task.read;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * @Describe 这是一个模板类 ， 用于写不同任务样式的阅读器控制布局
 */
public abstract class BaseReadTaskProgressLayout extends FrameLayout {

    public static final String CONTENT_TYPE_RED = "红包";

    public static final int STYLE_TYPE_COMMON=1;
    public static final int STYLE_TYPE_NIGHT =2;
    public static final int STYLE_TYPE_CARTOON = 3;

    public static final int STYLE_TYPE_LISTEN =4;
    public static final int STYLE_TYPE_WELFARE_DOUBLE = 5;

    public static final int TASK_TYPE_READ=0;
    public static final int TASK_TYPE_LISTEN=1;
    public static final int TASK_TYPE_IXDATRA=2;

    protected FrameLayout frameLayout;
    protected LinearLayout mLlPop;
    protected TextView mTvTips;

    /**
     * 称为TextPop
     */
    protected TextView mTvTips1;
    protected TextView mTvPop;
    protected ImageView mIvPop;


    /**
     * Starts at -1; the base class never changes it.
     */
    protected int mCoinNum=-1;
    protected int mCanAwardCoins;
    /**
     * Default maximum progress of 10000; nothing in the base class reads or changes it.
     */
    protected int mMaxProgress = 10000;

    /**
     * Replaced on each setTaskType call, and created on demand by getHelper when still null.
     */
    protected ITaskTypeHelper mHelper;

    public boolean isShowDoubleTasking = false;
    public boolean hasShowDoubleTask = false;
    /**
     * The default of true matches the initial top-right placement used by ListenTaskFloatingView.
     */
    public boolean curUseShowRightPop = true;
    public boolean latestNeedShowRightPop = true;

    /**
     * Defaults to reading, so a helper built without setTaskType is a ReadTaskHelper.
     */
    public int mTaskType = TASK_TYPE_READ;

    /**
     * init runs inside the super constructor chain. Base fields such as mCoinNum and mMaxProgress
     * already hold their initial values, but fields declared in subclasses do not yet.
     */
    public BaseReadTaskProgressLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BaseReadTaskProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseReadTaskProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public abstract void init(Context context);

    public abstract void setStyleType(int styleType);

    public abstract void setProgress(int progress);

    public abstract void setTipsText(String text);

    public abstract void setOnProgressChangeListener(OnProgressChangeListener onetime);

    public abstract void setTipsText(String text, final int coinAmount, boolean showNum, final long borderOutTime, final int delayTime);

    public abstract void startAwardAnim(final int coinAmount, final long originDelay, final int type, final String ssNum);

    public abstract void hidePop();

    public abstract void showPop(int coinNum);

    /**
     * A no-op by default, so subclasses that have no transfer animation need not override it.
     */
    public void actionPopTransfer(long easeDuration, int style) {}

    public abstract void showPopText();

    public abstract void hidePopText();

    /**
     * Sends get_read_content with position "pop", the given class name and params. JSON errors are
     * logged and swallowed, so tracking never throws to the caller.
     */
    protected void exposePopEvent(String className,String params){
        try {
            JSONObject jo = new JSONObject();
            jo.put("position", "pop");
            jo.put("content", className);
            jo.put("content_number", params);
            SensorsDataHelper.trackWithPageCheck("get_read_content", jo);
        }catch (Exception e){
            LOG.e(e);
        }
    }

    public void setTaskType(int taskType){
        this.mTaskType = taskType;
        // The helper is rebuilt immediately, so a helper obtained earlier from getHelper is
        // replaced, not updated.
        createHelper();
    }

    /**
     * Maps 0 to ReadTaskHelper, 1 to ListenTaskHelper and 2 to IxdaTraTaskHelper. Any other value,
     * such as 5, falls back to ReadTaskHelper.
     */
    protected void createHelper() {
        if (mTaskType == TASK_TYPE_READ)//书架阅读
            mHelper = new ReadTaskHelper();
        else if (mTaskType == TASK_TYPE_LISTEN) //听书阅读
            mHelper = new ListenTaskHelper();
        else if (mTaskType == TASK_TYPE_IXDATRA) //短剧阅读
            mHelper = new IxdaTraTaskHelper();
        else  //默认赋值为书架阅读
            mHelper = new ReadTaskHelper();

    }
    protected ITaskTypeHelper getHelper(){
        // The lazy creation uses whatever mTaskType holds at that moment, which is TASK_TYPE_READ
        // unless it was set earlier.
        if(mHelper==null){
            createHelper();
        }
        return mHelper;
    }

    //--------------------获取或设置浮窗位置--------------------

    public boolean needShowRightPop() {
        // Returns curUseShowRightPop; latestNeedShowRightPop is not consulted here.
        return curUseShowRightPop;
    }

    public void setCurUseShowRightPop(boolean curUseShowRightPop) {
        // Logged at error level on every call, whichever side is set.
        LOG.E("task_progress_layout","BaseReadTaskProgressLayout # setNeedShowRightPop 当前浮窗在屏幕的右侧 ？ "+curUseShowRightPop);
        this.curUseShowRightPop = curUseShowRightPop;
    }

    public boolean hasShowedDoubleTask() {
        return hasShowDoubleTask;
    }

    public void setHasShowDoubleTask(boolean hasShowDoubleTask) {
        this.hasShowDoubleTask = hasShowDoubleTask;
    }

    public boolean isShowDoubleTasking() {
        return isShowDoubleTasking;
    }

    public void setShowingDoubleTaskStatus(boolean showDoubleTasking) {
        isShowDoubleTasking = showDoubleTasking;
    }

    /**
     * Exposure and click, below, share the same content value and differ only in the position text
     * and the event name.
     */
    public void exposeRightCorner() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("position", "阅读器右上角触点曝光");
            jo.put("content", "红包");
            SensorsDataHelper.trackWithPageCheck("get_read_content", jo);
        }catch (Exception e){
            LOG.e(e);
        }
    }


    public void clickRightCorner() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("position", "阅读器右上角触点点击");
            jo.put("content", "红包");
            SensorsDataHelper.trackWithPageCheck("click_read_content", jo);
        }catch (Exception e){
            LOG.e(e);
        }
    }
}
