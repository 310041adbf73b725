/*
 * Debug screen that lists diagnostic text blocks in a vertical layout. It shows a summary of the
 * certificate read by OAIDHelper, build details that include the device's update version and
 * channel code, and TTS plugin status, then calls the presenter's loadInfo. Each block is a padded
 * TextView followed by a thin divider, and long-pressing a block copies its text to the clipboard.
 * Padding and divider height are converted from dp in onCreate, before onViewCreated builds the
 * entries.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.OAIDHelper;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgViewPresenter;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

public class DgViewFragment extends BaseFragment<DgViewPresenter> implements View.OnLongClickListener {

    private LinearLayout contentLayout;
    /**
     * Pixel sizes set by loadDimensions; they stay zero until onCreate runs, so rows added earlier
     * would have no padding and a zero-height divider.
     */
    int padding;
    int dividerHeight;

    public DgViewFragment() {
        super();
        setPresenter(new DgViewPresenter(this));
    }

    /**
     * Lines are joined with newlines, and the last line has no trailing newline, so the block ends
     * without a blank line.
     */
    private String buildAppInfo() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("应用包名: ").append("com.dorvadex.ddRead").append("\n");
        buffer.append("内部版本号: ").append(Device.APP_UPDATE_VERSION).append("\n");
        buffer.append("versionName: ").append("2.1.8.2").append("\n");
        buffer.append("versionCode: ").append(30041056).append("\n");
        buffer.append("渠道号：").append(Device.channelCode).append("\n");
        buffer.append("神策project：").append("production").append("\n");
        buffer.append("IS_PROMOTE: ").append(false).append("\n");
        buffer.append("GIT_HASH: ").append("0703b50");
        return buffer.toString();
    }

    private String buildTtsPluginInfo() {
        StringBuilder info = new StringBuilder();
        info.append("TTS插件信息：");
        // A null plugin and one that reports not installed both yield the not-installed text;
        // otherwise the version stored under tts_plug_version is shown, or 0.0 if none was saved.
        AbsPlugin ttsPlugin = PluginFactory.createPlugin("plugin_tts");
        if (ttsPlugin != null && ttsPlugin.isInstall(0.0, false)) {
            info.append(SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0f));
            return info.toString();
        } else {
            info.append("插件未安装");
            return info.toString();
        }
    }

    private void loadDimensions() {
        padding = Util.dipToPixel(getActivity(), 5);
        dividerHeight = Util.dipToPixel(getActivity(), 0.5f);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("PluginInfo");
    }

    @Override
    protected String getFragmentTitle() {
        return "PluginInfo";
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.plugin_info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDimensions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dg_view, null);
    }

    @Override
    public boolean onLongClick(View v) {
        // The cast holds because this listener is only registered on the TextViews built by
        // addInfoView and addManifestView.
        String text = ((TextView) v).getText().toString();
        ClipboardManager fromCM = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        fromCM.setText(text);
        ((Vibrator) APP.getAppContext().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(30);
        APP.showToast("文本已复制到粘贴板");
        // Returning true consumes the long press, so no click or context menu follows it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = (LinearLayout) findViewById(R.id.dg_view_content_layout);
        // Entries appear in call order: certificate, app info, TTS info, and loadInfo runs last.
        addInfoView(parseOaidCertificate(OAIDHelper.loadPemFromOAIDFile()));
        addInfoView(buildAppInfo());
        addInfoView(buildTtsPluginInfo());
        mPresenter.loadInfo();
    }

    /**
     * Uses the same row layout as addInfoView, but the text comes from the manifest's toString and
     * is never skipped.
     */
    public void addManifestView(Plug_Manifest manifest) {
        TextView mTextView = new TextView(getActivity());
        mTextView.setPadding(padding, padding, padding, padding);
        mTextView.setText(manifest.toString());
        mTextView.setOnLongClickListener(this);
        contentLayout.addView(mTextView);
        View dividerView = new View(getActivity());
        dividerView.setBackgroundResource(R.drawable.drawable_common_divide_line);
        contentLayout.addView(dividerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
    }

    public void addInfoView(String info) {
        // Null or empty info adds nothing, not even a divider.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        TextView mTextView = new TextView(getActivity());
        mTextView.setPadding(padding, padding, padding, padding);
        mTextView.setText(info);
        mTextView.setOnLongClickListener(this);
        contentLayout.addView(mTextView);
        View dividerView = new View(getActivity());
        dividerView.setBackgroundResource(R.drawable.drawable_common_divide_line);
        contentLayout.addView(dividerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
    }

    public String parseOaidCertificate(String pemCert) {
        // getBytes uses the platform default charset, which is UTF-8 on Android and leaves the
        // ASCII PEM text unchanged.
        ByteArrayInputStream certIs = new ByteArrayInputStream(pemCert.getBytes());
        X509Certificate oaidCert = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            oaidCert = (X509Certificate) certFactory.generateCertificate(certIs);
        } catch (CertificateException e1) {
            return "[OAID证书信息 Cert Format Error]";
        }
        // Dates are formatted in the device's default time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String sName = oaidCert.getSubjectX500Principal().getName();
        final String before = sdf.format(oaidCert.getNotBefore());
        final String after = sdf.format(oaidCert.getNotAfter());
        String certInfo = "OAID证书信息: " + "\nSubjectName: " + sName + "\nNot Before: " + before + "\nNot After: " + after;
        try {
            // checkValidity compares the certificate against the current time; the outcome only
            // adds a status tag after the same details: [Expired] once now is past NotAfter, and
            // [NotYetValid] while now is before NotBefore.
            oaidCert.checkValidity();
        } catch (CertificateExpiredException e) {
            return certInfo + "\n[Expired]";
        } catch (CertificateNotYetValidException e) {
            return certInfo + "\n[NotYetValid]";
        }
        return certInfo + "\n[Valid] 有效";
    }
}
