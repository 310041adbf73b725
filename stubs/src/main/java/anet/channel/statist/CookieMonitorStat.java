// Stand-in for the Alibaba network SDK "anet" (the registry has it only inside an older Umeng push package, without these classes): a cookie that a request lacked.
package anet.channel.statist;

public class CookieMonitorStat extends StatObject {
    public final String url;
    public String cookieName;
    public String cookieText;
    public String setCookie;
    public int missType;

    public CookieMonitorStat(String url) {
        this.url = url;
    }
}
