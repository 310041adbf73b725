/*
 * Handles the reply to updateBookListInfo for ActivityDetailEdit and keeps the submitted name and
 * description for the success path. A reply with code 0 hands these to UpdateSuccessTask on the UI
 * thread. A nonzero code passes the server msg and the open edit window to UpdateFailureTask. A
 * failure message, a null body or a parse error shows a failure toast.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.window.WindowBookListEdit;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

class BookListUpdateListener implements OnHttpsEventListener
{
    final String name;

    final String description;

    final ActivityDetailEdit activity;

    BookListUpdateListener(ActivityDetailEdit bookListDetailEdit, String name, String description)
    {
        super();
        this.activity = bookListDetailEdit;
        this.name = name;
        this.description = description;
    }

    @Override
    public void onHttpEvent(int msgType, Object msgObj)
    {
        switch (msgType)
        {
        case 0:
        {
            activity.isUpdating = false;
            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
            break;
        }
        case 5:

            try
            {
                if (msgObj != null)
                {
                    String content = (String)msgObj;
                    JSONObject obj = new JSONObject(content);
                    int code = obj.getInt("code");
                    // A nonzero code clears isUpdating and returns early, skipping the dismissal
                    // at the end, so the edit window stays open for UpdateFailureTask.
                    if (code != 0)
                    {
                        String errorMessage = obj.getString("msg");
                        activity.isUpdating = false;
                        WindowBookListEdit window = (WindowBookListEdit)activity.mControl.getWindow(900000010);
                        activity.runOnUiThread(new UpdateFailureTask(this, code, window, errorMessage));
                        return;
                    }
                    // isUpdating stays set until UpdateSuccessTask has applied the change.
                    activity.runOnUiThread(new UpdateSuccessTask(this));
                }
                else
                {
                    activity.isUpdating = false;
                    APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                }
            }
            catch (Exception e)
            {
                activity.dismissEditWindowAsync();
                activity.isUpdating = false;
                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
            }
            break;

        default:
            break;
        }
        // Reached on every path except the nonzero code, so the edit window closes after a
        // success, a type 0 failure, a null body or a parse error.
        activity.dismissEditWindowAsync();
    }
}
