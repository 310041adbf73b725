/*
 * Runs an Alipay payment by binding to one of two remote pay services and calling it on a
 * background thread. startPay binds the service. A worker thread then waits on payLock until the
 * connection callback stores the IAlixPay proxy, registers payCallback, calls Pay with the order
 * text, unbinds, and sends the returned string to the app as message 613, or an empty string on an
 * exception. The paying flag rejects a second request while one is running.
 */
package com.torbedor.iReader.online.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class ZhiFuBaoHelper {
    /**
     * The intent action passed to startPay decides which of the two services is bound.
     */
    private static final String ALIPAY_ACTION = "com.alipay.android.app.IAlixPay";

    private static final String ALIPAY_EG_ACTION = "com.eg.android.AlipayGphone.IAlixPay";

    private static ZhiFuBaoHelper instance;
    private boolean paying = false;
    private IAlixPay payService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Storing the proxy and notifying under payLock wakes a worker thread waiting for the
            // connection.
            synchronized (payLock) {
                payService = com.alipay.android.app.IAlixPay.Stub.asInterface(service);
                payLock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            payService = null;
        }
    };
    private IRemoteServiceCallback payCallback = new IRemoteServiceCallback.Stub() {
        @Override
        public void startActivity(String packageName, String className, int iCallingPid, Bundle bundle)
                throws RemoteException {
            // 支付服务请求启动界面时的回调
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            // A missing bundle is replaced so that CallingPid can always be added.
            if (bundle == null) {
                bundle = new Bundle();
            }

            try {
                bundle.putInt("CallingPid", iCallingPid);
                intent.putExtras(bundle);
            } catch (Exception e) {
                LOG.e(e);
            }

            // The target activity is the one named by the pay service.
            intent.setClassName(packageName, className);
            APP.startActivity(intent);
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public void payEnd(boolean isSucceed, String result) throws RemoteException {
        }

        @Override
        public void r03(String type, String data, Map arg2) throws RemoteException {
        }

        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            return false;
        }
    };
    private Object payLock = new Object();

    private ZhiFuBaoHelper() {
    }

    public static final ZhiFuBaoHelper getInstance() {
        if (instance == null) {
            instance = new ZhiFuBaoHelper();
        }

        return instance;
    }

    /**
     * Returns false when busy or when binding fails; true means only that the worker thread
     * started, not that the payment succeeded.
     */
    private boolean startPay(final String orderInfo, Intent serviceIntent) {
        LOG.E("LOG", "OrderInfo:" + orderInfo);
        if (paying) {
            return false;
        }

        paying = true;
        // An already-held proxy is reused without binding again.
        if (payService == null && !APP.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // no pay service to bind: the Alipay pay failed (615), which the screen tells the user
            paying = false;
            APP.sendEmptyMessage(615);
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (payLock) {
                        // When the service connected before this point, the wait is skipped.
                        if (payService == null) {
                            payLock.wait();
                        }
                    }

                    payService.registerCallback(payCallback);
                    String strRet;
                    strRet = payService.Pay(orderInfo);
                    paying = false;

                    payService.unregisterCallback(payCallback);
                    // The service is unbound and the proxy is cleared after each payment, so the
                    // next startPay binds again.
                    APP.unbindService(serviceConnection);
                    payService = null;

                    APP.sendMessage(613, strRet);
                } catch (Exception e) {
                    paying = false;
                    LOG.e(e);
                    APP.sendMessage(613, "");
                }
            }
        }).start();

        return true;
    }

    public boolean payWithEgService(final String orderInfo) {
        // Both public entry points share startPay and differ only in the intent action they bind
        // with.
        return startPay(orderInfo, new Intent(ALIPAY_EG_ACTION));
    }

    /**
     * 阿里支付
     */
    public boolean payWithAlixService(final String orderInfo) {
        return startPay(orderInfo, new Intent(ALIPAY_ACTION));
    }
}
