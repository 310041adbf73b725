package com.torbedor.iReader.ui.view.quitread;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of the exit recommendation, one {@link RecommendBookItemView} each; a tap tells the
 * listener the view and the book's position.
 */
public class RecommendBookAdapter extends RecyclerView.Adapter<RecommendBookAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final List<RecommendBookInfo> mBooks = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * Read only in onCreateViewHolder, so it must be set before holders are made.
     */
    private int mItemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public void setBooks(List<RecommendBookInfo> books) {
        mBooks.clear();
        // Null leaves the list empty.
        if (books != null) {
            mBooks.addAll(books);
        }
        notifyDataSetChanged();
    }

    /** The books shown, in order. */
    public List<RecommendBookInfo> getBooks() {
        // A copy, so callers cannot change the shown list.
        return new ArrayList<>(mBooks);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    void setItemWidth(int width) {
        mItemWidth = width;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecommendBookItemView view = new RecommendBookItemView(parent.getContext());
        // Only views created after setItemWidth get the new width.
        view.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ((RecommendBookItemView) holder.itemView).bind(mBooks.get(position));
        // The position is read at tap time, since the bound one can be stale after changes.
        // NO_POSITION during a pending update drops the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
