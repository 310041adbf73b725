// Stand-in for the Umeng push SDK (the registry has only an older version without these APIs): receives the messages the push channel delivers. Nothing
// is delivered here.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage message) {
    }
}
