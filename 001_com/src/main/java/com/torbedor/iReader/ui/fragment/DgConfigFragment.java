/*
 * Debug screen for choosing which server environment the app uses, plus optional overrides. The
 * URL type radio group writes 1, 2 or 3 into the presenter's urlType and the topic group writes 1
 * or 3 into topicCheckType. updateViews seeds both groups from the presenter and AppDebugSettings,
 * and because the listeners are attached first, that seeding also runs through onCheckedChanged.
 * Commit passes the four text fields to saveConfig and reset calls resetConfig; both end in
 * finish, which also calls APP.onAppExit. For types 1 and 3, commit first logs the account out and
 * finishes only from the logout callback.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppDebugSettings;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;

public class DgConfigFragment extends BaseFragment<DgConfigPresenter> implements RadioGroup.OnCheckedChangeListener, OnClickListener {

    /**
     * The channel, inner version, custom host and topic check layouts are revealed together when
     * the more-config tip is tapped; customHostLayout is also toggled per URL type in
     * onCheckedChanged.
     */
    private View innerVersionConfigLayout;
    private EditText innerVersionEdit;
    private View customHostLayout;
    private EditText customHostEdit;
    private View checkTopicLayout;
    private RadioButton checkTopicDebugButton;
    private RadioButton checkTopicFormalButton;
    private TextView currentUrlTypeText;
    private TextView currentPhpBaseText;
    private TextView currentInfoText;
    private View moreConfigTip;
    private View dgCommitButton;
    private View resetCommitButton;
    private RadioButton switchSimulateButton;
    private RadioButton switchHuiduButton;
    private RadioButton switchFormalButton;
    private View simulateConfigLayout;
    private EditText simulateConfigEdit;
    private View channelConfigLayout;
    private EditText channelConfigEdit;

    /**
     * The presenter is attached at construction, before any lifecycle callback, and updateViews
     * and both listeners rely on it.
     */
    public DgConfigFragment() {
        setPresenter(new DgConfigPresenter(this));
    }

    private void initView() {
        currentUrlTypeText = (TextView) findViewById(R.id.current_urltype);
        currentPhpBaseText = (TextView) findViewById(R.id.current_php_base);
        currentPhpBaseText.getPaint().setFlags(Paint.DITHER_FLAG);
        currentInfoText = (TextView) findViewById(R.id.current_info);
        moreConfigTip = findViewById(R.id.more_config_tip);
        resetCommitButton = findViewById(R.id.reset_commit);
        dgCommitButton = findViewById(R.id.dg_commit);
        dgCommitButton.setOnClickListener(this);
        moreConfigTip.setOnClickListener(this);
        resetCommitButton.setOnClickListener(this);
        RadioGroup urlCommitGroup = (RadioGroup) findViewById(R.id.switch_group);
        switchHuiduButton = (RadioButton) findViewById(R.id.switch_huidu);
        switchSimulateButton = (RadioButton) findViewById(R.id.switch_simulate);
        switchFormalButton = (RadioButton) findViewById(R.id.switch_formal);
        // Registered before updateViews runs, so the setChecked calls there fire onCheckedChanged
        // and apply the layout visibility for the stored type.
        urlCommitGroup.setOnCheckedChangeListener(this);
        simulateConfigLayout = findViewById(R.id.simulate_confiture_layout);
        simulateConfigEdit = (EditText) findViewById(R.id.simulate_configure_edit);
        channelConfigLayout = findViewById(R.id.channel_confiture);
        channelConfigEdit = (EditText) findViewById(R.id.channnel_configure_edit);
        innerVersionConfigLayout = findViewById(R.id.inner_version_config);
        innerVersionEdit = (EditText) findViewById(R.id.inner_version_edit);
        customHostLayout = findViewById(R.id.custom_host);
        customHostEdit = (EditText) findViewById(R.id.custom_host_edit);
        checkTopicLayout = findViewById(R.id.check_topic_layout);
        checkTopicDebugButton = (RadioButton) findViewById(R.id.check_topic_debug);
        checkTopicFormalButton = (RadioButton) findViewById(R.id.check_topic_fomal);
        ((RadioGroup) findViewById(R.id.check_topic_group)).setOnCheckedChangeListener(this);
    }

    private void updateViews() {
        // An empty or null base URL hides its text view instead of showing a blank line.
        if (TextUtils.isEmpty(mPresenter.phpBaseUrl)) {
            currentPhpBaseText.setVisibility(View.GONE);
        } else {
            currentPhpBaseText.setText(mPresenter.phpBaseUrl);
        }
        currentInfoText.setText("渠道：" + mPresenter.channelName + "，内部版本号：" + mPresenter.innerVersion);
        // The name is looked up by the numeric type; for type 2 the channel number is appended, so
        // a channel number of 5 shows the name followed by "，通道号：5".
        String urlTypeName = mPresenter.urlTypeNames.get(mPresenter.urlType);
        // 1: 灰度, 2: 仿真, 3: 正式
        switch (mPresenter.urlType) {
        case 1:
            switchHuiduButton.setChecked(true);
            break;
        case 2:
            switchSimulateButton.setChecked(true);
            urlTypeName += "，通道号：" + mPresenter.channelNumber;
            break;
        case 3:
            switchFormalButton.setChecked(true);
            break;
        }
        currentUrlTypeText.setText(urlTypeName);
        // Only modes 1 and 3 check a button; any other mode leaves both unchecked, and
        // topicCheckType is not set by the listener.
        int topicMode = AppDebugSettings.checkTopicMode;
        switch (topicMode) {
        case 1:
            checkTopicDebugButton.setChecked(true);
            break;
        case 3:
            checkTopicFormalButton.setChecked(true);
            break;
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("DG环境配置");
    }

    @Override
    public void finish() {
        super.finish();
        APP.onAppExit(false, true);
    }

    /**
     * 切换当前配置的Url类型（灰度、仿真、正式）
     */
    @SensorsDataInstrumented
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this listener, so checkedId alone tells them apart. For types 1
        // and 2 the custom host field appears only once the tip is gone, that is, once the
        // advanced section is expanded; type 3 always hides it.
        if (checkedId == R.id.switch_huidu){
            mPresenter.urlType = 1;
            simulateConfigLayout.setVisibility(View.GONE);
            if (moreConfigTip.getVisibility() == View.GONE) {
                customHostLayout.setVisibility(View.VISIBLE);
            }
        } else if (checkedId == R.id.switch_simulate) {
            mPresenter.urlType = 2;
            simulateConfigLayout.setVisibility(View.VISIBLE);
            if (moreConfigTip.getVisibility() == View.GONE) {
                customHostLayout.setVisibility(View.VISIBLE);
            }
        } else if (checkedId == R.id.switch_formal) {
            mPresenter.urlType = 3;
            simulateConfigLayout.setVisibility(View.GONE);
            customHostLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.check_topic_debug) {
            mPresenter.topicCheckType = 1;
        } else if (checkedId == R.id.check_topic_fomal) {
            mPresenter.topicCheckType = 3;
        }
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v == dgCommitButton) {
            // Blank fields are passed as empty strings, in the order simulate number, channel
            // name, inner version, custom domain.
            String simulateNumber = simulateConfigEdit.getText().toString();
            String channelName = channelConfigEdit.getText().toString();
            String innerVersion = innerVersionEdit.getText().toString();
            String customDomain = customHostEdit.getText().toString();
            mPresenter.saveConfig(simulateNumber, channelName, innerVersion, customDomain);
            // Types 1 and 3 log the account out first, and the screen closes only from onFinished,
            // whatever succeed says; onCancel just shows a toast and leaves the screen open. Type
            // 2 closes at once.
            if (mPresenter.urlType == 1 || mPresenter.urlType == 3) {
                Account.getInstance().logoutForK12(true, new AccountCallback() {

                    @Override
                    public void onFinished(boolean succeed, int since) {
                        finish(); // 清理账号完成，自动重启应用
                    }

                    @Override
                    public void onCancel() {
                        APP.showToast("正在清理账号,完成后会自动重启");
                    }
                });
            } else {
                finish();
            }
        } else if (v == resetCommitButton) {
            // Resets the stored configuration and exits without reading any field.
            mPresenter.resetConfig();
            finish();
        }else if (v == moreConfigTip) {
            // Hiding the tip also sets the state onCheckedChanged checks when deciding whether to
            // show the custom host field.
            moreConfigTip.setVisibility(View.GONE);
            channelConfigLayout.setVisibility(View.VISIBLE);
            innerVersionConfigLayout.setVisibility(View.VISIBLE);
            customHostLayout.setVisibility(View.VISIBLE);
            checkTopicLayout.setVisibility(View.VISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_dgconfig, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up and wired before updateViews, which writes into them and triggers
        // the check listeners.
        initView();
        updateViews();
    }

    @Override
    protected String getFragmentTitle() {
        return "DG环境配置";
    }

    @Override
    protected String getFragmentScreenName() {
        return "DG环境配置";
    }
}
