// Stand-in for the APM app-log SDK (not served by a registry): a receiver of the SDK's own log lines.
package com.apm.applog;

public interface c {
    void log(String msg, Throwable throwable);
}
