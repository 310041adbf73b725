/*
 * Binds a subscription-style MessageItem into a MsgSubscribeView row and forwards taps and long
 * presses to a MessageListPresenter. When a detail is present, it fills the cover, book title,
 * headline and an author-push tag from it. It then sets the subject, time and content. It also
 * hides the bottom divider from the presenter's last position onward and shows a dot on the cover
 * when the item's index is 0. Click handlers report the position saved by the most recent bind.
 */
package com.dorvadex.ddRead.messageview;

import android.content.Context;
import android.view.View;

import com.dorvadex.ddRead.message.MessageItem;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.message.view.MsgSubscribeView;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.presenter.MessageListPresenter;

public class MessageSubscribeHolder extends BaseMessageHolder<MsgSubscribeView, MessageListPresenter, MessageItem>
        implements View.OnClickListener, View.OnLongClickListener {

    private int position;

    public MessageSubscribeHolder(Context context, BasePresenter p) {
        super(new MsgSubscribeView(context), (MessageListPresenter) p);
    }

    @Override
    public void bind(MessageItem data, int position) {
        super.bind(data, position);
        this.position = position;

        MessageItem.MessageDetail detail = data.getDetail();
        // With a null detail, the cover, title, headline and push tag are not touched and keep
        // whatever was set on them before.
        if (detail!=null) {
            msgView.loadCover(detail.coverUrl);
            ((MsgSubscribeView) msgView).bookTitleView.setText(detail.bookTitle);
            ((MsgSubscribeView) msgView).headlineView.setText(detail.headline);
            // The tag appears with fixed text only for pushed items and is removed from layout
            // otherwise.
            if (detail.pushed) {
                ((MsgSubscribeView) msgView).pushTagView.setVisibility(View.VISIBLE);
                ((MsgSubscribeView) msgView).pushTagView.setText("作者推送");
            } else {
                ((MsgSubscribeView) msgView).pushTagView.setVisibility(View.GONE);
            }
        }

        ((MsgSubscribeView) msgView).subjectView.setText(data.getSubject());
        ((MsgSubscribeView) msgView).timeView.setText(data.getTime());
        ((MsgSubscribeView) msgView).contentView.setText(data.getContent());

        // If getLastPosition returns 9, rows 9 and above have no bottom line and rows 0 to 8 show
        // it.
        if (position >= (presenter.getLastPosition())) {
            ((MsgSubscribeView) msgView).bottomLine.setVisibility(View.GONE);
        } else {
            ((MsgSubscribeView) msgView).bottomLine.setVisibility(View.VISIBLE);
        }

        // The dot is drawn on the cover view itself, not on a separate view.
        if (data.getIndex() == 0) {
            ((MsgSubscribeView) msgView).coverView.setDotVisible(true);
        } else {
            ((MsgSubscribeView) msgView).coverView.setDotVisible(false);
        }

        msgView.setOnClickListener(this);
        msgView.setOnLongClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Tracking runs even when there is no presenter to forward the click to.
        if (presenter != null) {
            ((MessageListPresenter) presenter).onItemClick(v, position);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        if (presenter != null) {
            ((MessageListPresenter) presenter).onItemLongClick(v, position, msgView.getTouchX(), msgView.getTouchY());
            // Returning true marks the long press as handled, so the view does not treat it as
            // unconsumed.
            return true;
        } else {
            return false;
        }
    }
}
