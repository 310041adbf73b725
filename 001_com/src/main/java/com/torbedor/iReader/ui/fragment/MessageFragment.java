package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The message center page: the recommend list of message groups; a group opens its own
 * MessageListFragment on top.
 */
public class MessageFragment extends BaseFragment {

    private static final int CONTENT_ID = R.id.content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(CONTENT_ID);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && getChildFragmentManager().findFragmentById(CONTENT_ID) == null) {
            MessageListFragment list = new MessageListFragment();
            Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
            list.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(CONTENT_ID, list).commitAllowingStateLoss();
        }
    }

    @Override
    public void assembleToolbar() {
        if (mToolbar != null) {
            mToolbar.setTitle("消息");
        }
    }
}
