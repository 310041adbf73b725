/*
 * Lists queued WiFi file transfers in a RecyclerView, showing each file's upload status, name and
 * progress text, with a per-row menu for deleting. setData replaces the list and refreshes;
 * onBindViewHolder tags each row and its menu icon with the FileIndexItem. The shared
 * menuClickListener opens a popup whose delete entry reads that tag back and passes it to the
 * ItemClickListener's deleteItem. items starts null, so setData must run before the list asks for
 * its count.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.UploadStatusView;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.ItemClickListener;

import java.util.List;

public class WifiSendlistAdapter extends RecyclerView.Adapter<WifiSendlistAdapter.SendlistHolder>{

    private Context context;
    private List<FileIndexItem> items;
    private ItemClickListener uploadPresenter;

    public WifiSendlistAdapter(Context context, ItemClickListener uploadPresenter) {
        this.uploadPresenter = uploadPresenter;
        this.context = context;
    }

    private void showMenu(View anchor) {
        // A new popup is inflated on every tap; its background follows the night mode setting.
        View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_op_menu, null);
        TextView menu = (TextView) rootView.findViewById(R.id.menu_delete);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            menu.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
        } else {
            menu.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
        }
        // Focusable and outside-touchable with a background drawable, so a tap outside dismisses
        // it.
        PopupWindow popup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Placed under the anchor, shifted by Util.dipToPixel(5) on x and Util.dipToPixel(-45) on
        // y, which moves it up over the row.
        popup.showAsDropDown(anchor, Util.dipToPixel(context, 5), Util.dipToPixel(context, -45));
        menu.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // The item comes from the tag onBindViewHolder set on the menu icon; the popup
                // closes before the delete is passed on.
                uploadPresenter.deleteItem((FileIndexItem) anchor.getTag());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onBindViewHolder(SendlistHolder holder, int position) {
        // Both tags are set on every bind because recycled holders keep the tags of their previous
        // item.
        final FileIndexItem item = items.get(position);
        holder.itemView.setTag(item);
        holder.menuView.setTag(item);
        holder.statusView.setStatus(item.mUploadStatus);
        holder.nameView.setText(item.mFileName);
        // One listener instance is shared by all rows; the item is identified only through the
        // view's tag.
        holder.menuView.setOnClickListener(menuClickListener);
        // 1: 传输中, 4: 传输失败, 5: 传输成功, 其余: 等待传输
        switch (item.mUploadStatus) {
            case 1:
                // Shows uploaded and total sizes, formatted by Util.getFileSizeFormatStr.
                holder.progressView.setText(String.format("%s/%s", Util.getFileSizeFormatStr(item.mUploadSize), Util.getFileSizeFormatStr(item.mTotalSize)));
                break;
            case 5:
                holder.progressView.setText("传输成功");
                break;
            case 4:
                holder.progressView.setText("传输失败");
                break;
            default:
                holder.progressView.setText("等待传输");
                break;
        }
    }

    @Override
    public SendlistHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so layout parameters on the row layout's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.wifi_sendlist_item, null);
        return new SendlistHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<FileIndexItem> datas) {
        // Keeps the caller's list reference and redraws every row.
        items = datas;
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views looked up once per inflated row.
     */
    public class SendlistHolder extends RecyclerView.ViewHolder {
        public UploadStatusView statusView;
        public TextView nameView;
        public ImageView menuView;
        public TextView progressView;

        public SendlistHolder(View itemView) {
            super(itemView);
            statusView = (UploadStatusView) itemView.findViewById(R.id.status);
            nameView = (TextView) itemView.findViewById(R.id.name);
            menuView = (ImageView) itemView.findViewById(R.id.menu);
            progressView = (TextView) itemView.findViewById(R.id.progress);
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Only the menu icon opens the popup, though every click is still tracked.
            if (v.getId() == R.id.menu) {
                showMenu(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };
}
