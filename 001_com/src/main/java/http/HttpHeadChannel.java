package http;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;

/** A plain channel for the header requests of the video stream server, with its network handler. */
public class HttpHeadChannel extends AbsHttpChannel {

    private final INetWork netWork;

    public HttpHeadChannel(INetWork netWork) {
        this.netWork = netWork;
    }

    /**
     * Every request of this channel uses the handler given at construction.
     */
    @Override
    protected INetWork getNetWorkHandler() {
        return netWork;
    }
}
