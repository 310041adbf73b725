/*
 * Builds an applog configuration from the APM Insight init config, initialises the library with it
 * through a_2.I, and then attaches an IdLoadListener for the same aid. The optional dynamic params
 * can supply a preset did. A non-empty AppContextHolder.domain sets the device-register and
 * session endpoints.
 */
package app.insight;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.apm.insight.ApmInsight;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.apm.insight.IDynamicParams;

import core.AppContextHolder;
import net.UrlConfig;

public class InsightInitTask implements Runnable {

    public final ApmInsight insight;
    public final ApmInsightInitConfig config;
    public final IDynamicParams params;
    public final Context context;

    public InsightInitTask(ApmInsight insight,
            ApmInsightInitConfig config,
            IDynamicParams params,
            Context context) {
        this.insight = insight;
        this.config = config;
        this.params = params;
        this.context = context;
    }

    @Override
    public void run() {
        com.apm.applog.d appLogConfig =
                new com.apm.applog.d(config.getAid(), config.getToken(), config.getChannel());
        // params may be null, and a blank did leaves the configuration without a preset id.
        if (params != null && !TextUtils.isEmpty(params.getDid())) {
            appLogConfig.t0(params.getDid());
        }

        // Both URLs are built as UrlConfig.urlPrefix + domain + path; for a domain D the register
        // URL is urlPrefix + D + "/apm/device_register".
        if (!TextUtils.isEmpty(AppContextHolder.domain)) {
            appLogConfig.X0(new com.apm.applog.e_2.a_2()
                    .i(UrlConfig.urlPrefix + AppContextHolder.domain + "/apm/device_register")
                    .j(new String[]{UrlConfig.urlPrefix + AppContextHolder.domain + "/monitor/collect/c/session"}).a());
        }

        appLogConfig.F0(new com.apm.applog.c() {
            @Override public void log(String msg, Throwable throwable) {
                // Only the debug flag is read; nothing is written out.
                config.isDebug();
            }
        });
        // Initialisation runs before the listener is added, using the aid read again from config.
        com.apm.applog.a_2.I(context, appLogConfig);
        String aid = config.getAid();
        com.apm.applog.a_2.t(aid).a(new IdLoadListener(insight, aid));
    }
}
