package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.ChannelManagerFragment;

/**
 * Presenter of the channel manager. The fragment keeps the lists and saves them itself; this
 * only ties the fragment into the presenter lifecycle.
 */
public class ChannelManagerPresenter extends FragmentPresenter<ChannelManagerFragment> {

    /**
     * Only passes the fragment to FragmentPresenter.
     */
    public ChannelManagerPresenter(ChannelManagerFragment view) {
        super(view);
    }
}
