package cn.soldetix.sdk;

/** Told when the task details start and end loading, in place of the SDK's own loading dialog. */
public interface TaskCallback {
    void onLoadStart();

    void onLoadEnd();
}
