/*
 * Runs the SDK start-up request and handles its result. The constructor records a start time in a
 * static field that all instances share, and createTask builds an InitConfigTask from the given ad
 * config. A 200 response is decoded and parsed. A zero status is applied to AdExtraConfig, saved
 * as JSON under an app-specific key, published to AdGlobalFlags, and then onInitSuccess is
 * signalled. Every failure path reports "status_md_launch_net_fail", each with its own code:
 * 100501, 100401, 100502 or 100402.
 */
package com.dorbetor.store;

import com.ubixnow.core.api.UMNAdConfig;

public class InitProcessor extends MaterialProcessor {
    /**
     * Static, so each new InitProcessor overwrites it, and other code can read it without holding
     * an instance.
     */
    public static long startTimeMillis;
    private final UMNAdConfig adConfig;

    public InitProcessor(UMNAdConfig adConfig) {
        this.adConfig = adConfig;
        // Set when the processor is built, not when the request is actually sent.
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public BaseTask createTask() {
        return new InitConfigTask(adConfig);
    }

    @Override
    public ProcessType getType() {
        return ProcessType.INIT;
    }

    @Override
    public void onDataReceived(final HttpResponse response) throws Exception {
        // Only exactly 200 counts as success. A null response or any other code, such as 204, goes
        // to the 100501 report.
        if (response != null && response.getCode() == 200) {
            processInitResponse(response);
        } else {
            // The response may be null here, so its code is read null-safely
            StatusReporter.report(
                    "status_md_launch_net_fail",
                    StatusReporter.buildParams(
                            "100501",
                            "http code: " + (response != null ? response.getCode() : null),
                            "" + (response != null ? response.getCode() : null)));
        }
    }

    @Override
    public void onErrorReceived(RequestError errorInfo) {
        // Transport-level failures report 100401, with errorInfo.code as the last parameter.
        AdLog.error(errorInfo.toString());
        StatusReporter.report(
                "status_md_launch_net_fail",
                StatusReporter.buildParams("100401", "网络异常，请查看网络情况！", errorInfo.code));
    }

    private void processInitResponse(final HttpResponse response) {
        // Exceptions from decoding, parsing, applying or saving are caught here and reported as
        // 100402, so they do not reach onDataReceived's caller.
        try {
            byte[] data = MessageDecoder.decode(response.getBody());
            final InitResponse initResponse = InitResponse.parseFrom(data);
            if (initResponse.statusCode == 0) {
                // Encoding and JSON conversion for the debug dump run only when logging is
                // enabled.
                if (AdLog.enabled) {
                    AdLog.debug(
                            "-----InitProcessor",
                            ReportParams.getInstance()
                                    .toJson(ProtoMessage.encode(initResponse)));
                }
                AdExtraConfig.apply(initResponse.data);
                // The appId is filled into the format string, giving one cached entry per app.
                String cacheKey = String.format(UrlConfig.Endpoints.cacheKeyFormat, adConfig.appId);
                String jsonData = ReportParams.getInstance().toJson(ProtoMessage.encode(initResponse));
                CountdownTimeProvider.save(cacheKey, jsonData);
                // The response is stored before onInitSuccess is called, so code run from that
                // call can read it.
                AdGlobalFlags.initResponse = initResponse;
                AdGlobalFlags.onInitSuccess();
            } else {
                // The server answered but returned a nonzero status, which is reported with that
                // status as text.
                StatusReporter.report(
                        "status_md_launch_net_fail",
                        StatusReporter.buildParams(
                                "100502",
                                "初始化网络失败",
                                "" + initResponse.statusCode));
                AdLog.error("初始化网络失败");
            }
        } catch (Exception e) {
            StatusReporter.report(
                    "status_md_launch_net_fail",
                    StatusReporter.buildParams("100402", e.getMessage(), ""));
            AdLog.logException(e);
        }
    }
}
