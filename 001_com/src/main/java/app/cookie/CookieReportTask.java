/*
 * Runnable that checks whether a request's Cookie header lacks the cookie held in the static
 * AlbumAdapter.cookie and, if so, commits a CookieMonitorStat with missType 1 through AppMonitor.
 * It reads that shared field on whichever thread runs it, and any exception is logged instead of
 * thrown.
 */
package app.cookie;

import android.text.TextUtils;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.CookieMonitorStat;
import anet.channel.util.ALog;
import anet.channel.util.HttpUrl;

import java.net.HttpCookie;

final class CookieReportTask implements Runnable {
    final String url;
    final String cookieHeader;

    CookieReportTask(String url, String cookieHeader) {
        this.url = url;
        this.cookieHeader = cookieHeader;
    }

    @Override
    public void run() {
        // Nothing to compare against until a cookie has been stored, and returning here keeps the
        // field reads below from dereferencing null.
        if (AlbumAdapter.cookie == null) {
            return;
        }
        try {
            // Only cookies with a non-empty name whose domain matches the request URL's host are
            // checked, so cookies for other hosts are never reported.
            if (!TextUtils.isEmpty(AlbumAdapter.cookie.name) && HttpCookie.domainMatches(AlbumAdapter.cookie.domain, HttpUrl.parse(url).host())) {
                // A miss needs a non-empty header with no "name=" pair, so an empty header is not
                // reported; with name "sid", header "a=1; b=2" is reported but "sid=9" is not.
                if (!TextUtils.isEmpty(cookieHeader) && !cookieHeader.contains(AlbumAdapter.cookie.name + "=")) {
                    CookieMonitorStat stat = new CookieMonitorStat(url);
                    stat.cookieName = AlbumAdapter.cookie.name;
                    stat.cookieText = AlbumAdapter.cookie.value;
                    stat.setCookie = AlbumAdapter.cookie.setCookie;
                    stat.missType = 1;
                    AppMonitor.getInstance().commitStat(stat);
                }
            }

        } catch (Exception e) {
            ALog.e("anet.CookieManager", "cookieMonitorReport error.", null, e, new Object[0]);
        }

    }

}
