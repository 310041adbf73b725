/*
 * Binds a MessageItem into a MsgReadMsgView row of the message list and forwards taps and long
 * presses to a MessageListPresenter. bind shows or hides the image, the summary and the
 * surrounding detail area depending on which detail fields are non-empty. It then sets the subject
 * and content, shows a dot when the item's index is 0, and registers the holder as both listeners.
 * The position saved by bind is the one the click handlers report, so bind must run before any
 * click is handled.
 */
package com.dorvadex.ddRead.messageview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dorvadex.ddRead.message.MessageItem;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.message.view.MsgReadMsgView;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.presenter.MessageListPresenter;

public class MessageReadHolder extends BaseMessageHolder<MsgReadMsgView, MessageListPresenter, MessageItem>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set on every bind, so it always refers to the item currently shown.
     */
    private int position;

    public MessageReadHolder(Context context, BasePresenter p) {
        // The presenter is cast here, so passing any BasePresenter that is not a
        // MessageListPresenter fails with ClassCastException.
        super(new MsgReadMsgView(context), (MessageListPresenter) p);
    }

    @Override
    public void bind(MessageItem data, int position) {
        super.bind(data, position);
        this.position = position;

        // Both flags start true, so a null detail counts as having no image and no summary, and
        // the whole detail area is hidden.
        boolean noImage = true;
        boolean noSummary = true;

        MessageItem.MessageDetail detail = data.getDetail();
        if (detail != null) {

            if (TextUtils.isEmpty(detail.imageUrl)) {
                ((MsgReadMsgView) msgView).imageView.setVisibility(View.GONE);
            } else {
                noImage = false;
                ((MsgReadMsgView) msgView).imageView.setVisibility(View.VISIBLE);
                msgView.loadImage(detail.imageUrl);
            }

            if (TextUtils.isEmpty(detail.summary)) {
                ((MsgReadMsgView) msgView).summaryView.setVisibility(View.GONE);
            } else {
                noSummary = false;
                ((MsgReadMsgView) msgView).summaryView.setVisibility(View.VISIBLE);
                ((MsgReadMsgView) msgView).summaryView.setText(detail.summary);
            }
        }
        // the detail area is shown only when there is an image or a summary
        if (noImage && noSummary) {
            ((MsgReadMsgView) msgView).detailLayout.setVisibility(View.GONE);
            msgView.setImageShown(false);
        } else {
            ((MsgReadMsgView) msgView).detailLayout.setVisibility(View.VISIBLE);
            // This branch is reached only when the detail is non-null, so imageView's visibility
            // was set earlier in this bind. For example, an empty imageUrl with summary "abc"
            // shows the detail area but calls setImageShown(false).
            if (((MsgReadMsgView) msgView).imageView.getVisibility() == View.VISIBLE) {
                msgView.setImageShown(true);
            } else {
                msgView.setImageShown(false);
            }
        }

        ((MsgReadMsgView) msgView).subjectView.setText(data.getSubject());
        ((MsgReadMsgView) msgView).contentView.setText(data.getContent());

        // INVISIBLE keeps the dot's space, so rows with and without the dot line up the same.
        if (data.getIndex() == 0) {
            ((MsgReadMsgView) msgView).dotView.setVisibility(View.VISIBLE);
        } else {
            ((MsgReadMsgView) msgView).dotView.setVisibility(View.INVISIBLE);
        }

        msgView.setOnClickListener(this);
        msgView.setOnLongClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The click is reported with the position from the last bind, and the tracking call
        // records it afterwards.
        presenter.onItemClick(v, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        if (presenter != null) {
            ((MessageListPresenter) presenter).onItemLongClick(v, position, msgView.getTouchX(), msgView.getTouchY());
            // Returning true marks the long press as handled.
            return true;
        } else {
            // Without a presenter the long press is not consumed.
            return false;
        }
    }
}
