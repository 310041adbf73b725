/*
 * Receives the reply to one book-list request and routes it back to the activity for the list type
 * it was created with.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.net.OnHttpsEventListener;

class BookListHttpListener implements OnHttpsEventListener
{
    final ActivityMyBookList activity;
    final int                type;

    BookListHttpListener(ActivityMyBookList act, int pType)
    {
        activity = act;
        type = pType;
    }

    @Override
    public void onHttpEvent(int msgType, Object obj)
    {
        // 2: 已收藏, 1: 已创建
        if (type == 2) {
            activity.collectCanLoad = true;
        } else if (type == 1) {
            activity.myCanLoad = true;
        }
        // The canLoad flag is reopened before anything else, so even a failed or null reply lets
        // the next request through. A completed reply goes straight to parseBookList.
        switch (msgType)
        {
        case 0: // 连接出错
            activity.getHandler().post(new ResultTask(this));
            break;
        case 5: // 请求完成
            if (obj == null)
            {
                return;
            }
            String result = (String) obj;
            activity.parseBookList(result, type);
            break;
        }
    }
}
