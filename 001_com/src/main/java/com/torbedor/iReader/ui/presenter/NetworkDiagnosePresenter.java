/*
 * Runs a network check made of five tasks, one DNS-server lookup, name resolution for two hosts
 * and an HTTP fetch from each, and reports each outcome to the attached fragment. startDiagnose
 * builds the tasks, adds them to a chain in that order and starts it. Each task's callback records
 * problems in the shared fields allSucceeded, dnsServerReachable and dnsServerTime, and posts its
 * view update to the handler from APP.getCurrHandler(), checking first that the view is still
 * attached. When either host fails to resolve, its HTTP task is cancelled and taken out of the
 * chain. When the chain reports completion, the finish listener sets diagnoseFinished and shows
 * allSucceeded as the overall verdict.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.task.AsyncJob;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTask.DiagnoseCallback;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTaskChain;
import com.torbedor.iReader.networkDiagnose.task.DnsDiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.DnsServerDiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.HttpDiagnoseTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenshotUtil;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;

public class NetworkDiagnosePresenter extends FragmentPresenter<NetworkDiagnoseFragment> {
    public final static int TIMEOUT_MS = 1000;
    /**
     * allSucceeded starts true for each run and is only cleared during it, so any single failing
     * step makes the final result false.
     */
    private boolean allSucceeded = true, dnsServerReachable = true;
    /**
     * On success this is set to the DNS-server check's time inside the posted runnable; on failure
     * it is set directly to the exception's time. A null success result leaves the earlier value.
     * The main-service DNS callback reads it to fill the DNS row when that check did not succeed.
     */
    private long dnsServerTime = 0;
    /**
     * Set by DiagnoseFinishedListener and read through isDiagnoseFinished; startDiagnose does not
     * clear it.
     */
    private boolean diagnoseFinished;
    // chain
    private DiagnoseTaskChain diagnoseChain;

    // dns server task
    private DnsServerDiagnoseTask dnsServerTask;
    //dns task
    private DnsDiagnoseTask palmestoreDnsTask;
    /**
     * The CDN HTTP callback passes getAddress() != null from this task to tell the view whether
     * the host had resolved.
     */
    private DnsDiagnoseTask bookDnsTask;


    // http task
    private HttpDiagnoseTask palmestoreHttpTask;

    private HttpDiagnoseTask bookHttpTask;


    public NetworkDiagnosePresenter(NetworkDiagnoseFragment t) {
        super(t);
    }

    /**
     * A successful lookup with a non-null result shows the CDN address and its time. A null result
     * changes neither the view nor allSucceeded. A failed lookup clears allSucceeded, then cancels
     * the CDN fetch and removes it from the chain, so no fetch is tried against an unresolved
     * host.
     */
    private void createBookDnsTask() {
        DiagnoseCallback<DNSDiagnoseResult> bookCallback = new DiagnoseCallback<DNSDiagnoseResult>() {

            @Override
            public void onSuccess(DNSDiagnoseResult result) {
                if (result != null) {
                    APP.getCurrHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().showCdnIpResult(result.getTime(), result.getAddress(), true);
                            }
                        }

                    });

                }
            }

            @Override
            public void onFail(final DiagnoseException e) {
                allSucceeded = false;
                // bookHttpTask and diagnoseChain are read when the callback runs, not when it is
                // built. startDiagnose creates every task and the chain before calling start(), so
                // both are assigned by the time a lookup can fail.
                bookHttpTask.cancel();
                diagnoseChain.removeTask(bookHttpTask);
                APP.getCurrHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().showCdnIpResult(e.getTime(), null, false);
                        }
                    }
                });
            }
        };

        bookDnsTask = new DnsDiagnoseTask(bookCallback, "cdn-files.example");
    }

    /**
     * The CDN fetch result goes to the CDN row together with whether the CDN lookup produced an
     * address. Every failure branch clears allSucceeded inside the posted runnable.
     */
    private void createBookHttpTask() {
        DiagnoseCallback<HttpDiagnoseResult> bookHttpCallback = new DiagnoseCallback<HttpDiagnoseResult>() {
            @Override
            public void onSuccess(final HttpDiagnoseResult httpResult) {
                APP.getCurrHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (httpResult != null) {
                                String response = httpResult.getResponse();
                                if (!TextUtils.isEmpty(response) && TextUtils.equals(response.trim(), "ok")) {
                                    // The check only passes when the fetched body, trimmed, is
                                    // exactly "ok". An empty body or any other text counts as a
                                    // failure and, like the main-service check, clears
                                    // allSucceeded.
                                    getView().showCdnResult(httpResult.getTime(), bookDnsTask.getAddress() != null, true);
                                } else {
                                    allSucceeded = false;
                                    getView().showCdnResult(httpResult.getTime(), bookDnsTask.getAddress() != null, false);
                                }
                            } else {
                                // A null success result is treated as a failure, and its time is
                                // shown as 0.
                                allSucceeded = false;
                                getView().showCdnResult(0, bookDnsTask.getAddress() != null, false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            // In this callback, failure is recorded only after the post runs, and
                            // only when the view is attached.
                            allSucceeded = false;
                            getView().showCdnResult(e.getTime(), bookDnsTask.getAddress() != null, false);
                        }
                    }
                });
            }
        };
        String fileUrl = "http://cdn-files.example/group1/M00/77/AD/wKgHPVVa2CWEV2TCAAAAAHkj3Uc317259337.txt";
        bookHttpTask = new HttpDiagnoseTask(bookHttpCallback, fileUrl);
    }

    /**
     * The DNS-server check never changes allSucceeded. A success with a result marks the server
     * reachable and posts its time and server to the DNS row. A null result or a failure marks it
     * unreachable, and on failure the error time is stored. In those cases nothing is shown here;
     * the main-service DNS callback fills the row later.
     */
    private void createDnsServerTask() {
        DiagnoseCallback<DNSServerResult> serverCallback = new DiagnoseCallback<DNSServerResult>() {

            @Override
            public void onSuccess(final DNSServerResult result) {
                if (result != null) {
                    dnsServerReachable = true;
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dnsServerTime = result.getTime();
                            if (isViewAttached()) {
                                getView().showDnsResult(dnsServerTime, result.getDnsServer());
                            }
                        }
                    });

                } else {
                    dnsServerReachable = false;//DNS Server parse failed +dnsServerTime = 0   
                }

            }

            @Override
            public void onFail(DiagnoseException e) {
                dnsServerReachable = false;
                dnsServerTime = e.getTime();
            }
        };
        dnsServerTask = new DnsServerDiagnoseTask(serverCallback);
    }

    /**
     * When the DNS-server check did not succeed, this callback also fills the DNS row. For
     * example, if that check failed with time 1200 and this lookup then returns address A, the
     * view gets showDnsResult(1200, A). If this lookup fails too, the view gets showDnsError with
     * this lookup's own time. A failed lookup also cancels the main-service fetch and removes it
     * from the chain.
     */
    private void createPalmestoreDnsTask() {
        DiagnoseCallback<DNSDiagnoseResult> palmestoreCallback = new DiagnoseCallback<DNSDiagnoseResult>() {

            @Override
            public void onSuccess(final DNSDiagnoseResult result) {
                if (result != null) {
                    APP.getCurrHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                if (!dnsServerReachable) {
                                    getView().showDnsResult(dnsServerTime, result.getAddress());
                                }
                                getView().showIpResult(result.getTime(), result.getAddress(), true);
                            }
                        }

                    });

                }
            }

            @Override
            public void onFail(final DiagnoseException e) {
                allSucceeded = false;
                palmestoreHttpTask.cancel();
                diagnoseChain.removeTask(palmestoreHttpTask);
                APP.getCurrHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (!dnsServerReachable) {
                                getView().showDnsError(e.getTime());
                            }
                            getView().showIpResult(e.getTime(), null, false);
                        }
                    }
                });
            }
        };
        palmestoreDnsTask = new DnsDiagnoseTask(palmestoreCallback, "main-service.example");
    }

    /**
     * The body must be non-empty and, once trimmed, exactly "ok", just as in the CDN check. The
     * result goes to the link row with whether the main-service lookup produced an address.
     */
    private void createPalmestoreHttpTask() {
        DiagnoseCallback<HttpDiagnoseResult> palmestoreHttpCallback = new DiagnoseCallback<HttpDiagnoseResult>() {
            @Override
            public void onSuccess(final HttpDiagnoseResult httpResult) {
                APP.getCurrHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (httpResult != null) {
                                String response = httpResult.getResponse();
                                if (!TextUtils.isEmpty(response) && TextUtils.equals(response.trim(), "ok")) {
                                    getView().showLinkResult(httpResult.getTime(), palmestoreDnsTask.getAddress() != null, true);
                                } else {
                                    allSucceeded = false;
                                    getView().showLinkResult(httpResult.getTime(), palmestoreDnsTask.getAddress() != null, false);
                                }
                            } else {
                                allSucceeded = false;
                                getView().showLinkResult(0, palmestoreDnsTask.getAddress() != null, false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Here allSucceeded is cleared before the attached check, so the flag is
                        // set whether or not the view is still there.
                        allSucceeded = false;
                        if (isViewAttached()) {
                            getView().showLinkResult(e.getTime(), palmestoreDnsTask.getAddress() != null, false);
                        }
                    }
                });
            }
        };
        String result = "https://main-service.example/diagnose/network.html";
        palmestoreHttpTask = new HttpDiagnoseTask(palmestoreHttpCallback, result);
    }

    public long getDnsServerTime() {
        return dnsServerTime;
    }

    public boolean isDiagnoseFinished() {
        return diagnoseFinished;
    }

    /**
     * Opens the general system settings screen as a new task. A failure to start it is logged. The
     * hosting activity is finished whatever the outcome, because the finish call sits outside the
     * try.
     */
    public void jumpToNetSetting() {
        try {
            Intent intent = new Intent("android.settings.SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getView().startActivity(intent);
        } catch (Exception e) {
            LOG.e("jumpToNetSetting fail::", e);
        }
        getView().getActivity().finish();

    }

    /**
     * The view is captured in onPrepare and handed to doInBackground through the screenshot field.
     * doInBackground writes it with ScreenshotUtil.saveBitmap, and onFinish shows a success or
     * failure toast.
     */
    public void saveScreenshot(final ScrollView scrollView) {
        new AsyncJob<Boolean>() {
            // 线程间传递值
            Bitmap screenshot;

            @Override
            protected void onPrepare() throws Exception {
                screenshot = ScreenshotUtil.captureView(scrollView);
            }

            @Override
            protected Boolean doInBackground() throws Exception {
                return ScreenshotUtil.saveBitmap(APP.getAppContext(), screenshot);
            }

            @Override
            protected void onFinish(Boolean result, Exception e) throws Exception {
                // The exception argument is ignored. A null result counts as a failure.
                APP.showToast(result != null && result ? APP.getString(R.string.diagnose_save_success) : APP.getString(R.string.diagnose_save_fail));
            }
        }.execute();
    }

    /**
     * Tasks and the chain are rebuilt on every call, so repeated calls do not run earlier tasks
     * again.
     */
    public void startDiagnose() {
        // Resetting this means a failure from an earlier run does not carry into this one.
        allSucceeded = true;
        //region 诊断项顺序
        createDnsServerTask();
        createPalmestoreDnsTask();
        createBookDnsTask();
        createPalmestoreHttpTask();
        // The chain is built and started only after all five tasks exist, because the DNS failure
        // callbacks cancel and remove HTTP tasks through these fields.
        createBookHttpTask();
        //endregion
        diagnoseChain = new DiagnoseTaskChain();
        // add listener and task
        diagnoseChain.setFinishListener(new DiagnoseFinishedListener()).addTask(dnsServerTask).addTask(palmestoreDnsTask).addTask(bookDnsTask).addTask(palmestoreHttpTask).addTask(bookHttpTask).start();
    }

    /**
     * Cancels the four host tasks so they stop when the view goes. The null checks cover a view
     * destroyed before startDiagnose ever ran. Callbacks that still arrive check isViewAttached
     * before touching the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (palmestoreDnsTask != null) palmestoreDnsTask.cancel();
        if (bookDnsTask != null) bookDnsTask.cancel();
        if (palmestoreHttpTask != null) palmestoreHttpTask.cancel();
        if (bookHttpTask != null) bookHttpTask.cancel();
    }

    /**
     * onFinished sets diagnoseFinished at once, on whatever thread the chain uses. It posts the
     * verdict to the handler so the view is touched only there.
     */
    private class DiagnoseFinishedListener implements DiagnoseTaskChain.OnFinishListener {

        @Override
        public void onFinished() {
            diagnoseFinished = true;
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        getView().showFinalResult(allSucceeded);
                    }
                }
            });
        }

    }
}
