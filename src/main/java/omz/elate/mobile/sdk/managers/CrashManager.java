package omz.elate.mobile.sdk.managers;

import omz.elate.mobile.sdk.ElateSDK;

/**
 * Reports an uncaught exception as the power event "crash", then hands it on to the handler that
 * was set before.
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {

    // *** Singleton
    private static CrashManager mInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashManager getInstance() {
        if (mInstance == null) {
            mInstance = new CrashManager();
        }
        return mInstance;
    }

    /**
     * Installs this handler in front of the current default one. While it is installed, further
     * calls change nothing.
     */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ElateSDK.getInstance().pushPowerEventCrash();
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
