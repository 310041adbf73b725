/*
 * Keeps the list of pending download entries for a RecyclerView and turns status updates into row
 * changes. setData and clear replace the list, while removeData and updateStatus find one entry by
 * checkEquals and notify only its position. Each holder is stored as its view's tag, so
 * refreshHolder can rebind a visible row directly.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;

import download.callback.DownloadItemActionListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter<T extends DownloadData> extends RecyclerView.Adapter<DownloadingHolder> {
    public static final String TAG = "DownloadingAdapter";

    /**
     * Owned by the adapter; setData copies the caller's elements in rather than keeping the
     * caller's list.
     */
    private List<T> items = new ArrayList<>();
    private DownloadItemActionListener listener;
    private DownloadPresenter presenter;

    public DownloadingAdapter(DownloadPresenter presenter) {
        this.presenter = presenter;
    }

    private void bindItem(DownloadingHolder holder, int position) {
        holder.bind(items.get(position), holder);
    }

    private DownloadingHolder createHolder(Context context) {
        View view = View.inflate(context, R.layout.item_downloading, null);
        DownloadingHolder holder = new DownloadingHolder(view);
        // The tag is how refreshHolder finds the holder behind each attached child view.
        view.setTag(holder);
        // The listener is copied into the holder only here, so setListener must be called before
        // holders are created; holders made earlier keep the listener they were given.
        holder.setListener(listener);
        return holder;
    }

    public void clear()
    {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeData(DownloadData data)
    {
        if(data == null)
        {
            return;
        }
        // Only the first entry that checkEquals the argument is removed, and notifyItemRemoved
        // shifts the rows after it.
        for(int i=0;i<items.size();i++)
        {
            if(items.get(i).checkEquals(data))
            {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(DownloadingHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public DownloadingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent.getContext());
    }

    public void setListener(DownloadItemActionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateStatus(String bookId,int chapterId,int downloadState,int percent)
    {
        if(items.isEmpty())
        {
            return;
        }
        // State 4 removes the matching entry instead of updating it, returning without touching
        // any other row.
        if(4 == downloadState)
        {
            //删除下载信息
            for(int i=0;i<items.size();i++)
            {
                if(items.get(i).checkEquals(bookId,chapterId))
                {
                    items.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
            return;
        }
        for(int i=0;i<items.size();i++)
        {
            DownloadData data = items.get(i);
            if(items.get(i).checkEquals(bookId,chapterId))
            {
                //绑定进度信息
                data.downloadStatus = downloadState;
                // Rebinds the attached row at once, then notifyItemChanged asks the list to bind
                // position i again from the updated entry.
                refreshHolder((T) data);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setData(List<T> data)
    {
        // A null or empty list leaves the current items in place; clear() is the way to empty the
        // adapter.
        if(data == null || data.isEmpty())
        {
            return;
        }
        items.clear();
        for(int i=0;i < data.size();i++)
        {
            items.add(data.get(i));
        }
        notifyDataSetChanged();
    }

    public void refreshHolder(T data)
    {
        // Only children currently attached to the presenter's list view are searched; an entry off
        // screen shows its new state on its next onBindViewHolder.
        ViewGroup root = presenter.getAdapter().getListView();
        {
            for(int i=0;i<root.getChildCount();i++)
            {
                View v = root.getChildAt(i);
                if(v != null && v.getTag() instanceof DownloadingHolder)
                {
                    DownloadingHolder holder = (DownloadingHolder) v.getTag();
                    if(holder.data.checkEquals(data))
                    {
                        holder.bind(data,holder);
                        break;
                    }
                }
            }
        }
    }
}
