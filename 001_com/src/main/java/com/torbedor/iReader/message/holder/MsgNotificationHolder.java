/*
 * Binds a MsgItemData to a MsgNotificationView, filling in its icon, title, optional content, time
 * and unread dot. Each bind records an exposure analytics event, at most once per data object. A
 * click passes the bound position to the presenter and records a click event. A long press asks
 * the presenter's view to open the item menu at the touch point. The position and item fields hold
 * the last bound row, so both handlers act on whatever row the holder currently shows.
 */
package com.torbedor.iReader.message.holder;

import android.content.Context;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.view.MsgNotificationView;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.presenter.MessageBasePresenter;

import org.json.JSONObject;

public class MsgNotificationHolder extends BaseViewHolder<MsgNotificationView, MessageBasePresenter, MsgItemData> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Position from the most recent bind; both click handlers report it.
     */
    private int position;

    public MsgNotificationHolder(Context context, BasePresenter mPresenter) {
        // The presenter passed in must be a MessageBasePresenter, or this cast throws
        // ClassCastException.
        super(new MsgNotificationView(context), (MessageBasePresenter) mPresenter);
    }

    private MsgItemData item;

    @Override
    public void bind(MsgItemData data, int position) {
        super.bind(data, position);
        this.position = position;
        item = data;
        mView.loadIcon(data.getIcon());
        mView.titleView.setText(data.getTitle());
        // The content line is shown only when fission() returns true; otherwise it is set to GONE
        // and takes no space.
        if (data.fission()) {
            mView.contentView.setText(data.getContent());
            mView.contentView.setVisibility(View.VISIBLE);
        } else {
            mView.contentView.setVisibility(View.GONE);
        }

        mView.timeView.setText(data.getPublishTime());
        // Only isRead 0 shows the unread dot; any other value hides it.
        if (data.getIsRead() == 0) {
            mView.unreadIndicator.setShow(true);
        } else {
            mView.unreadIndicator.setShow(false);
        }
        // The holder itself is the listener, set again on every bind, replacing any earlier
        // listener on the view.
        mView.setOnClickListener(this);
        mView.setOnLongClickListener(this);
        //神策埋点
        trackItemExposure(data);
    }

    //点击埋点
    private void trackItemClick(MsgItemData data) {
        if (data == null) {
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "Item");
            properties.put("position", data.getTitle());
            properties.put("content", "通知消息点击");
            properties.put("button", "点击跳转落地页");
            // Any failure while building or sending the event is swallowed, so analytics never
            // interrupts the click.
            SensorsDataHelper.trackEvent("click_Item", properties);
        } catch (Exception e) {
        }

    }

    //曝光埋点
    private void trackItemExposure(MsgItemData data) {
        try {
            // The hasExposed flag lives on the data object, so rebinding the same object while
            // scrolling logs once. A freshly parsed object for the same message starts unflagged
            // and logs again.
            if (data != null && !data.isHasExposed()) {
                JSONObject properties = new JSONObject();
                properties.put("block", "Item");
                properties.put("position", data.getTitle());
                properties.put("content", "通知消息曝光");
                SensorsDataHelper.trackEvent("get_Item", properties);
                data.setHasExposed(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // With no presenter, the click does nothing and no click event is recorded, though the
        // auto-track call below still runs.
        if (mPresenter != null) {
            mPresenter.onItemClick(v, this.position);
            trackItemClick(this.item);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // getView is called only after isViewAttached confirms a view is present; otherwise false
        // leaves the long press unconsumed.
        if (mPresenter != null && mPresenter.isViewAttached()) {
            // The touch point is passed along so the page can place its long-press menu at the
            // finger. Returning true consumes the long press.
            mPresenter.getView().showItemMenu(v, position, (int) mView.getTouchX(), (int) mView.getTouchY());
            return true;
        }
        return false;
    }
}
