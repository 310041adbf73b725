/*
 * Passes new-user popup actions and telemetry straight through to static reporters: a click with
 * its argument and a popup close go to NewbieGiftStats, errors go to CrashReporter and events go
 * to EventReporter, each with its arguments unchanged and in the same order.
 */
package app.newuser;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;

import app.newuser2.NewbieGiftStats;
import com.torbedor.iReader.crashcollect.CrashReporter;
import rc.EventReporter;

public class NewUserFacade {

    public static final String NEW_USER_TYPE = "new-user";

    public void openNewUser(String main) {
        NewbieGiftStats.reportClick(main);
    }

    public void closeNewUser() {
        NewbieGiftStats.reportPopup();
    }

    public void logError(final String message, final String page, final Throwable tr, final HashMap<String, String> customMap) {
        // The crash report is handed to PluginRely.runOnUiThread instead of being made on the
        // caller's thread. The Runnable reads the captured arguments, customMap included, when it
        // runs, so later edits to that map can change what is reported.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CrashReporter.reportError(message, page, tr, customMap);
            }
        });
    }

    public void reportEvent(int id, int eventType, String page, String topic, long usetime, int status, String from) {
        EventReporter.reportEvent(id, eventType, page, topic, usetime, status, from);
    }


    public void reportTimedEvent(int pe, int readstate, String page, String uniqueTag, long bookId, long usetime, String from) {
        EventReporter.reportTimedEvent(pe, readstate, page, uniqueTag, bookId, usetime, from);
    }

    public void reportCountEvent(int id, int eventType, String page, int status, String topic, long usetime, long duration, String from) {
        EventReporter.reportCountEvent(id, eventType, page, status, topic, usetime, duration, from);

    }

    public void reportEventWithParam(int actionID, int eventType, String page, String topic, long bookID, String params) {
        EventReporter.reportEventWithParam(actionID, eventType, page, topic, bookID, params);
    }
}
