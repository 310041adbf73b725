/*
 * Four handlers, each finishing an activity from the token reached through the given Message.
 */
package app.activityfinish;

import android.os.Message;

/**
 * 关闭Activity
 */
public interface MessageFinisher {
    /**
     * 通过IBinder对象关闭
     */
    void handleFinishToken(Message message);

    void handleFinishMessage(Message message);

    void handleFinishMessageFlag(Message message);

    void handleFinishArg(Message message);
}
