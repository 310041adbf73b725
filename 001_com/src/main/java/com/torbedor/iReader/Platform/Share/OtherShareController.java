package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.content.Intent;

/** Shares as text (title, summary and link) through the system's share sheet. */
public class OtherShareController extends ShareTaskBase {

    public OtherShareController(Context context, MessageReq req) {
        super(context, req);
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {
    }

    @Override
    public void cancelShare() {
        StringBuilder text = new StringBuilder();
        text.append(request.mTitle);
        String summary = request.mSummary.length() > 0 ? request.mSummary : request.mContent;
        if (summary.length() > 0) {
            text.append('\n').append(summary);
        }
        String link = request instanceof MessageReqLink ? ((MessageReqLink) request).mLinkURL
                : request instanceof MessageReqNote ? ((MessageReqNote) request).mLinkURL : "";
        if (link.length() > 0) {
            text.append('\n').append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, request.mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, request.mTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
            handleSuccess();
        } catch (Exception e) {
            handleFailure(2, String.valueOf(e.getMessage()));
        }
    }
}
