/*
 * Hands each event first to d$b.d, then forwards it to an optional delegate sink. The holder class
 * creates the single instance lazily on first use.
 */
package event.monitor;

import com.tanx.exposer.d$b;

public class KeyMonitor implements MonitorSink {

    private MonitorSink delegate;
    static class InstanceHolder{
        public static KeyMonitor INSTANCE = new KeyMonitor();
    }

    public static KeyMonitor getInstance(){
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onEvent( String event, String extra1, String extra2 ) {
        d$b.d("KeyMonitor",event, extra1, extra2);
        if(delegate != null){
            delegate.onEvent(event, extra1, extra2);
        }
    }

    @Override
    public void onEventWithExtras( String cmd, String event, String extra1, String extra2, String extra3 ) {
        d$b.d(cmd, event, extra1, extra2, extra3);
        if(delegate != null){
            delegate.onEventWithExtras(cmd, event, extra1, extra2, extra3);
        }
    }

    /**
     * Replaces any earlier delegate; setting null stops forwarding, but the d$b.d calls still run.
     */
    public void setDelegate(MonitorSink delegate) {
        this.delegate = delegate;
    }
}
