package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reader's read-aloud window (id 900000004 while reading aloud). Its timer stops the reading
 * after the chosen minutes; 0 turns the timer off.
 */
public class WindowReadTTS extends WindowBase {

    public WindowReadTTS(Context context) {
        super(context);
    }

    public WindowReadTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stores the minutes after which reading aloud stops; 0 for none. */
    public void setTTSTimeout(int minutes) {
        ConfigMgr.getInstance().getReadConfig().changeTTSExitTimeout(minutes);
    }
}
