/*
 * Runs tasks one at a time on the main thread, driven by notifications from each task. start
 * attaches an observer to every queued task and calls runNext. runNext posts to the main handler,
 * takes the head task and marks it running; that task's own notification then triggers the next
 * step. When the list empties, the queue finishes and calls the listener's onFinish. cancel, or a
 * failure notification while cancelOnFailure is set, stops it and calls onCancel. Most public
 * methods throw when called off the main thread.
 */
package app.task2;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;

import java.util.LinkedList;

/**
 * 多个任务的队列 用于串行执行
 */
public class TaskQueue {
    private boolean started = false;
    private boolean cancelOnFailure = false;
    private TaskQueueListener listener;
    /**
     * stop sets this to null; addTask recreates it, and pendingCount reports -1 while it is null.
     */
    private LinkedList<AbstractTask> pending = new LinkedList<AbstractTask>();

    private void runNext() {

        if (!UtilTools.isInMainThread()) {
            throw new RuntimeException("only support main thread!");
        }

        // The step runs on a later main-loop pass, so a stop() made in between is seen by the
        // check below.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {

                // A run posted before stop() finds the queue stopped, drops what is left and falls
                // through to finish().
                if (!started && pending != null) {
                    pending.clear();
                    pending = null;
                }

                AbstractTask task = null;
                if (pending != null && pending.size() > 0) {
                    task = pending.removeFirst();
                }
                if (task != null) {
                    // Only the state changes here; the task itself must begin work and later
                    // notify to advance the queue.
                    task.markRunning();
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * 添加任务
     */
    public TaskQueue addTask(AbstractTask task) {

        if (!UtilTools.isInMainThread()) {
            throw new RuntimeException("only support main thread!");
        }

        if (pending == null) {
            pending = new LinkedList<>();
        }

        pending.add(task);
        // Tasks added before start get their observer in start(); tasks added later need it here.
        if (started) {
            observe(task);
        }
        return this;
    }

    public void cancel() {
        stop(false);

        if (listener != null) {
            listener.onCancel();
            // Clearing the listener means onCancel or onFinish fires at most once per setListener
            // call.
            listener = null;
        }
    }

    /**
     * 正常完成才调用
     * PS: 保证线程和addTask在一个线程
     */
    public void finish() {

        stop(false);

        if (listener != null) {
            listener.onFinish();
            listener = null;
        }
    }

    public int pendingCount() {
        if (!UtilTools.isInMainThread()) {
            throw new RuntimeException("only support main thread!");
        }

        if (pending == null) {
            return -1;
        }
        return pending.size();
    }

    public void setListener(TaskQueueListener listener) {
        this.listener = listener;
    }

    public void start(final boolean cancelOnFailure) {

        if (!UtilTools.isInMainThread()) {
            throw new RuntimeException("only upport main thread!");
        }

        if (started) {
            return;
        }

        started = true;
        this.cancelOnFailure = cancelOnFailure;

        // Observers are attached to tasks present at start here, and to tasks added later by
        // addTask. Throws if pending is null.
        for (final AbstractTask task : pending) {
            observe(task);
        }

        runNext();
    }

    private void observe(final AbstractTask task) {
        task.addObserver(new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean appearance, Object data) {
                // Appearance false (notifyFinished) counts as a failure when cancelOnFailure is
                // set and as completion otherwise; appearance true (notifyCancelled) simply
                // advances. cancelOnFailure is read at notification time, not when the observer is
                // attached.
                if (!appearance) {
                    if (cancelOnFailure) {
                        cancel();
                    } else {
                        // runNext has usually removed the task from pending already, so this
                        // remove often finds nothing. The null check keeps a notification arriving
                        // after stop() from restarting the queue.
                        if (pending != null) {
                            pending.remove(task);
                            runNext();
                        }
                    }
                } else {
                    runNext();
                }
            }
        });
    }

    /**
     * PS：保证线程和addTask在一个线程
     * param finishedByDirect:是否在任务正常跑完的时候调用的
     */
    public void stop(boolean finishedByDirect) {

        if (!UtilTools.isInMainThread()) {
            throw new RuntimeException("only support main thread!");
        }

        started = false;

        if (pending != null) {

            for (AbstractTask task : pending) {
                // finish() and cancel() both pass false, so leftover tasks are marked cancelled;
                // only a direct stop(true) marks them done.
                if (!finishedByDirect) {
                    task.markCancelled();
                } else {
                    task.markDone();
                }
            }
            pending.clear();
            pending = null;
        }
    }

    public interface TaskQueueListener {
        void onCancel();

        void onFinish();
    }
}
