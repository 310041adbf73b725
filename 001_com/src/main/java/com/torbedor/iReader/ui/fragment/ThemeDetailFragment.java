package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.ThemeChangeCallback;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

/**
 * The detail page of a theme, opened from the theme list (ActivitySkin) with the arguments
 * "title" (the theme's name), "url" (its preview pictures) and "filePath" (its download task; none
 * for the built-in default theme). It shows the previews side by side and one button: download,
 * pause / go on with the percentage while downloading, then use. Using a downloaded theme switches
 * the skin to its file; the default theme switches back to the app's own look. Either way the
 * chosen name is stored as the reader skin, which the list marks as selected.
 */
public class ThemeDetailFragment extends BaseFragment {

    private String mTitle;
    private String mFilePath;
    private TextView mButton;

    public static ThemeDetailFragment newInstance(Bundle bundle) {
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mTitle = args.getString("title", "");
        mFilePath = args.getString("filePath");
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setClickable(true);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getActivity());
        title.setText(mTitle);
        title.setTextSize(18);
        title.setTextColor(0xFF222222);
        root.addView(title);

        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        LinearLayout previews = new LinearLayout(getActivity());
        previews.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(previews);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ArrayList<String> urls = args.getStringArrayList("url");
        if (urls != null) {
            for (String url : urls) {
                previews.addView(preview(url, density), new LinearLayout.LayoutParams(
                        (int) (180 * density), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        mButton = new TextView(getActivity());
        mButton.setGravity(Gravity.CENTER);
        mButton.setTextColor(0xFFFFFFFF);
        mButton.setBackgroundColor(0xFFE8554D);
        mButton.setTextSize(16);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton();
            }
        });
        root.addView(mButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        refreshButton(currentInfo());
        return root;
    }

    private ImageView preview(String url, float density) {
        final ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding((int) (4 * density), (int) (8 * density), (int) (4 * density), 0);
        if (!TextUtils.isEmpty(url)) {
            final String key = String.valueOf(url.hashCode());
            VolleyLoader.getInstance().get(url, key, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean immediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (!BitmapUtil.isRecycled(bitmap)) {
                        image.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            }, 0, 0, Bitmap.Config.ARGB_8888);
        }
        return image;
    }

    private FileDownloadInfor currentInfo() {
        return TextUtils.isEmpty(mFilePath) ? null : FileDownloadManager.getInstance().getProperty(mFilePath);
    }

    /** A change of a download task; the button follows when it is this theme's. */
    public void updateFileInfo(FileDownloadInfor info) {
        if (info == null || info.mDownload_INFO == null || mFilePath == null
                || !mFilePath.equals(info.mDownload_INFO.filePathName)) {
            return;
        }
        refreshButton(info);
    }

    private int status(FileDownloadInfor info) {
        return info == null || info.mDownload_INFO == null ? Download.STATUS_STOP : info.mDownload_INFO.downloadStatus;
    }

    private void refreshButton(FileDownloadInfor info) {
        if (mButton == null) {
            return;
        }
        if (TextUtils.isEmpty(mFilePath)) {
            mButton.setText(R.string.btn_apply);
            return;
        }
        switch (status(info)) {
            case Download.STATUS_FINISH:
            case Download.STATUS_INSTALLED:
                mButton.setText(R.string.btn_apply);
                break;
            case Download.STATUS_RUN:
            case Download.STATUS_WAIT:
                mButton.setText((int) (info.mDownload_INFO.mPercentage * 100) + "%");
                break;
            case Download.STATUS_PAUSE:
                mButton.setText(R.string.download_state_pause);
                break;
            default:
                mButton.setText(R.string.download);
                break;
        }
    }

    private void onButton() {
        if (TextUtils.isEmpty(mFilePath)) {
            apply(ThemeManager.THEME_DEFAULT, null);
            return;
        }
        FileDownloadInfor info = currentInfo();
        switch (status(info)) {
            case Download.STATUS_FINISH:
            case Download.STATUS_INSTALLED:
                apply(ThemeManager.THEME_SKIN, mFilePath);
                break;
            case Download.STATUS_RUN:
            case Download.STATUS_WAIT:
            case Download.STATUS_PAUSE:
                FileDownloadManager.getInstance().changeStatus(mFilePath);
                break;
            default:
                if (info != null) {
                    FileDownloadManager.getInstance().start(mFilePath);
                }
                break;
        }
        refreshButton(currentInfo());
    }

    private void apply(int mode, String path) {
        ThemeManager.getInstance().setThemeMode(mode, path, new ThemeChangeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(mTitle);
                finish();
            }

            @Override
            public void onFailed() {
                APP.showToast(R.string.download_state_error);
            }
        });
    }
}
