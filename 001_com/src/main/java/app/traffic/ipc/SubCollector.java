/*
 * Binds once to a traffic transport service in another component and forwards event names to it
 * through the binder proxy. The connection callbacks write the shared remote field and both send
 * methods read it, so events are dropped silently while it is null or when a RemoteException is
 * thrown. Config updates stay local and only start the detail tracker.
 */
package app.traffic.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bytedance.apm6.traffic.TrafficTransportService;

import collector.TrafficDetailCollector;
import app.log.AppLog;
import debug.LogSwitch;
import sdk.core.ipc.transport.ITrafficTransport;
import sdk.core.module.traffic.config.model.TrafficConfig;
import sdk.core.module.traffic.config.model.TrafficConfigService;
import service.ServiceManager;

public class SubCollector implements SubCollectorApi {
    /**
     * Set true before binding and never cleared here, so any later start call returns early, even
     * after a disconnect.
     */
    public boolean isBind = false;
    public ITrafficTransport remote;
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The proxy written here is what both send methods read.
            remote = ITrafficTransport.Stub.asInterface(iBinder);
            if (LogSwitch.isDebugMode()) {
                AppLog.info("APM-Traffic-Detail", "onServiceConnected :" + (remote != null));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Nulling the proxy turns every send into a no-op until the service connects again.
            remote = null;
        }
    };

    public SubCollector() {
    }

    // Binds to the transport service only once
    @Override
    public void start(boolean startCollect, boolean forceStart) {
        if (isBind) {
            return;
        }
        isBind = true;
        ServiceManager.getService(TrafficConfigService.class);
        Context context = LogSwitch.context;
        int serviceFlag = TrafficTransportService.a;
        // BIND_AUTO_CREATE creates the service if needed; remote stays null until
        // onServiceConnected runs, so events sent before then are lost.
        context.bindService(new Intent(context, TrafficTransportService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void sendEventWithFlag(String eventName, boolean processed) {
        // Reading remote once into a local keeps a disconnect between the null check and the call
        // from causing a NullPointerException.
        ITrafficTransport transport = remote;
        if (transport != null) {
            try {
                transport.sendWithFlag(eventName, processed);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void sendEvent(String eventName) {
        ITrafficTransport transport = remote;
        if (transport != null) {
            try {
                transport.send(eventName);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void updateConfig(TrafficConfig config) {
        if (LogSwitch.isDebugMode()) {
            AppLog.info("APM-Traffic-Detail", "SubCollector updateConfig: " + config.enabled);
        }
        // Only an enabled config starts the tracker; a disabled one does nothing here.
        if (config.enabled) {
            TrafficDetailCollector.Holder.INSTANCE.tracker.start();
        }
    }
}
