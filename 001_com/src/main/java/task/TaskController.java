package task;

import java.util.HashMap;

public interface TaskController {

    void start();


    void pause();

    void cancel();

    boolean isRunning();

    /** The task has ended (finished, failed or cancelled) and has to be started anew to run. */
    boolean isStopped();

    void release();

    void setProgress(int current, int total);

    Object getParam(String k);

    void setParams(HashMap<String, Object> params);

    void setStringParams(HashMap<String, String> str);


}
