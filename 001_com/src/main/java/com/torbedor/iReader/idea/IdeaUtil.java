package com.torbedor.iReader.idea;

import android.content.Intent;
import android.os.Bundle;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;

import app.cloud.CloudSync;
import app.idea.PercentIdeaDao;

import java.math.BigDecimal;
import java.util.ArrayList;

public class IdeaUtil
{
    /**
     * Deletes an idea by first offering an ordered broadcast; the local database delete and the
     * cloud delete run only when no receiver took it (the open reader of that book takes it).
     */
    public static void deleteIdea(int noteType, int bookId, String unique)
    {
        // 类型 3 为按百分比记录的想法，其余为段落想法
        boolean isType = (noteType != 3);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("type", isType);
        mBundle.putInt("bookid", bookId);
        mBundle.putString("uniquechek", unique);
        Intent mIntent = new Intent("action_delete_idea");
        mIntent.putExtras(mBundle);
        // The "type" extra is true for paragraph ideas and false for percent ideas, so receivers
        // can tell the two stores apart.
        boolean isSend = ActionManager.sendOrderedBroadcast(mIntent);
        if (!isSend)
        {
            LocalIdeaBean bean = null;
            if (isType)
            {
                // Paragraph ideas are looked up by book id plus unique key, so the row id is known
                // before deleting from the highlight table.
                bean = DBAdapter.getInstance().queryHighLightByUnique(bookId, unique);
                bean.unique = unique;
                DBAdapter.getInstance().deleteHighLight(bean.id);
            }
            else
            {
                // Percent ideas are deleted through their own DAO. The stored idea is read first, so
                // the uploader sees its remark; an idea not stored here gets a bean with only the key.
                PercentIdeaBean percentIdeaBean = PercentIdeaDao.getInstance().query(unique);
                if (percentIdeaBean == null) percentIdeaBean = new PercentIdeaBean();
                bean = percentIdeaBean;
                bean.unique = unique;
                PercentIdeaDao.getInstance().delete(percentIdeaBean);
            }

            // The uploader only needs the book id here, so a bare BookItem with mBookID set is
            // enough.
            BookItem item = new BookItem();
            item.mBookID = bookId;
            IdeaUploader uploader = new IdeaUploader(item);
            uploader.delete(bean, null);
        }
    }


    /**
     * Asks the cloud to delete one idea; local listeners are told only after the server confirms,
     * so the UI does not drop an idea whose delete failed.
     */
    public static void deleteRemoteIdea(int noteType, final int bookId, final String unique)
    {
        CloudNoteBookCallback mEditBookNote = new CloudNoteBookCallback()
        {
            @Override
            public void onFinish(ArrayList noteList)
            {
                // The broadcast action must match noteType: 3 selects the percent-idea action, any
                // other value the paragraph-idea action.
                String action = noteType == 3 ? "dj.action.topic.PERCENT.idea.del"
                        : "dj.action.topic.paragraph.idea.del";
                Intent intent = new Intent(action);
                // The book id goes out as a String, while the idea type stays an int.
                intent.putExtra("param_comment_book_id", String.valueOf(bookId));
                intent.putExtra("param_comment_idea_unique", unique);
                intent.putExtra("param_comment_idea_type", noteType);
                PluginRely.sendLocalBroadcast(intent);
                PluginRely.showToast(R.string.delete_bookNote_SUCC);
            }

            @Override
            public void onError(int errCode)
            {
                PluginRely.showToast(R.string.delete_bookNote_FAIL);
            }
        };

        // The cloud delete takes a list of unique keys; here it always holds exactly one.
        CloudSync.getInstance().startDelete(noteType, String.valueOf(bookId), new ArrayList<String>()
        {
            {
                add(unique);
            }
        }, mEditBookNote);
    }

    /**
     * float -> string，截断保留 7 位小数
     */
    public static String formatFloat(float f) {
        // new BigDecimal(float) keeps the exact binary value, and ROUND_DOWN cuts toward zero
        // instead of rounding. Example: 1.25f becomes 1.2500000, then 1.25 again, so the result is
        // "1.25".
        BigDecimal b2 = new BigDecimal(f);
        return String.valueOf(b2.setScale(7, BigDecimal.ROUND_DOWN).floatValue());
    }
}
