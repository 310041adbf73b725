/*
 * Shows image files as a list of rows with a name, a size and an apply button, reusing the
 * parent's label rows, item list and handler. Pressing a row's button flips that item's selection
 * and then calls clearSelectionExcept, so at most one image stays selected. It then posts its own
 * message 808, with the button id in arg2 and the chosen path in obj, so the handler can tell it
 * apart from the parent's count message.
 */
package app.bookfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.ui.LocalIconImageView;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;

import java.util.ArrayList;

public class ImageFileBrowserAdapter extends FileBrowserAdapter {

    public ImageFileBrowserAdapter(Context context, Handler handler, ArrayList<FileItem> items, int viewMode) {
        super(context, handler, items, viewMode);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (items != null && items.size() > 0 && position < items.size()) {
            FileItem item = items.get(position);
            if (item.isLabel()) {
                view = getLabelView(position, convertView, parent);
            } else {
                // Label rows lack R.id.icon, so a recycled label view is never reused for an image
                // row; the item is set as the row's tag after binding.
                if (convertView == null || convertView.findViewById(R.id.icon) == null) {
                    view = inflater.inflate(R.layout.file_browser_item_image, null);
                }
                bindImageView(view, item);
                view.setTag(item);
            }
        }
        return view;
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void bindImageView(View convertView, final FileItem item) {
        LocalIconImageView liiv_icon = (LocalIconImageView) convertView.findViewById(R.id.local_icon);
        final CompoundButton_EX checkBox = (CompoundButton_EX) convertView.findViewById(R.id.defualt_compoundButton);
        TextView tvText = (TextView) convertView.findViewById(R.id.image_name_t);
        TextView tvType = (TextView) convertView.findViewById(R.id.image_type);

        tvText.setText(item.mFileName);
        // Byte length is shown in KB up to 1024 KB, then in MB. Example: 500 bytes gives 0.49KB,
        // while 2,621,440 bytes gives 2560 KB, which becomes 2.50MB.
        double itemSize = ((double) item.mFile.length()) / 1024;
        // Folders get the folder icon and no apply button, and show mFileSize as an integer
        // followed by the R.string.item text.
        if (item.isDirectory()) {
            liiv_icon.setIconResource(R.drawable.file_type_folder);
            checkBox.setVisibility(View.INVISIBLE);
            tvType.setText(String.format("%d", item.mFileSize) + APP.getString(R.string.item));
        } else {
            if (itemSize < 1024) {
                tvType.setText(String.format("%.2fKB", itemSize));
            } else {
                itemSize = itemSize / 1024;
                tvType.setText(String.format("%.2fMB", itemSize));
            }
            checkBox.setVisibility(View.VISIBLE);
            liiv_icon.setFilePath(item.getFullPath());

            checkBox.setChecked(item.mSelected);
            if (item.mSelected) {
                checkBox.setText(APP.getResources().getString(R.string.btn_apply_ed));
            } else {
                checkBox.setText(APP.getResources().getString(R.string.btn_apply));
            }

            checkBox.setColorStateList();
            checkBox.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.default_btn_selector_c));
            checkBox.setFocusable(false);

            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    item.mSelected = !item.mSelected;
                    checkBox.setChecked(item.mSelected);
                    if (item.mSelected) {
                        checkBox.setText(APP.getResources().getString(R.string.btn_apply_ed));
                    } else {
                        checkBox.setText(APP.getResources().getString(R.string.btn_apply));
                    }
                    // Unselects every other item and posts the parent's count message, which is 1
                    // if this item stayed selected and 0 otherwise.
                    clearSelectionExcept(item.getFullPath());
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 808;
                        // arg2 holds the button id so this message differs from the count message;
                        // obj is the path when selected and an empty string when not.
                        msg.arg2 = R.id.defualt_compoundButton;
                        msg.obj = item.mSelected ? item.getFullPath() : "";
                        handler.sendMessage(msg);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

}
