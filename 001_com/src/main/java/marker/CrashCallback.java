package marker;

/**
 * What the crash guard (CrashInstaller) reports to. All methods do nothing by default.
 */
public abstract class CrashCallback {

    /** Code of onErrorWithCode: the exception came from an Activity's lifecycle while it was made. */
    public static final int CODE_ACTIVITY_LIFECYCLE = 0;
    /**
     * Code of onErrorWithCode: the exception came out of the restarted main looper right after an
     * earlier caught one (caused by it).
     */
    public static final int CODE_LOOPER_RESTART = 1;

    /**
     * True: the guard leaves the exception alone and hands it to the handler that was there before
     * it (the process ends as without the guard).
     */
    public boolean shouldIgnore(Throwable throwable) {
        // False by default, so every exception goes to this callback while the guard is on.
        return false;
    }

    /** An exception that the guard caught on the main thread; the looper is run again after it. */
    public void onError(Throwable throwable) {
    }

    /** Like onError, with the code of where it came from (CODE_*). */
    public void onErrorWithCode(Throwable throwable, int code) {
    }

    /** An exception that ended a thread (the thread is gone; for the main thread the guard takes over). */
    public void onUncaughtException(Thread thread, Throwable throwable) {
    }

    /** The guard is installed. */
    public void onFinished() {
    }
}
