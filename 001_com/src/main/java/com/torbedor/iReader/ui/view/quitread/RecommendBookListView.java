package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * The exit recommendation's books in one row that scrolls sideways ({@link RecommendBookAdapter}).
 */
public class RecommendBookListView extends RecyclerView {

    private final RecommendBookAdapter mAdapter = new RecommendBookAdapter();

    public RecommendBookListView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Must come before setAdapter, since only holders made later take the width.
        mAdapter.setItemWidth(Util.dipToPixel2(72));
        final int gap = Util.dipToPixel2(12);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // A 12dp gap after every book but the last, so the row ends flush.
                outRect.right = parent.getChildAdapterPosition(view) == mAdapter.getItemCount() - 1 ? 0 : gap;
            }
        });
        setAdapter(mAdapter);
    }

    public void setBooks(List<RecommendBookInfo> books) {
        mAdapter.setBooks(books);
    }

    /** The books shown, in order. */
    public List<RecommendBookInfo> getBooks() {
        return mAdapter.getBooks();
    }

    public void setOnItemClickListener(RecommendBookAdapter.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }
}
