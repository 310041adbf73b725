package com.torbedor.iReader.task.gold2.listener;

import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;

/**
 * The end of a task reward report.
 */
public interface ITaskUploadListener {

    /**
     * Success delivers the parsed answer. Failure delivers only a code and a message.
     */
    void onUploadFinish(TaskResponseBean response);

    void onFail(int errorCode, String message);
}
