/*
 * Builds and shows a modal notice dialog from a SuperSubmitBean. It inflates a custom layout,
 * fills in the title and the optional body text, rounds the corners of the shadow container, and
 * wires one acknowledge button. That button closes the dialog and reports the click to the
 * analytics helper. The window width is adjusted once the dialog is showing.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.SuperSubmitBean;

public class SuperSubmitDialogHelper {


    /**
     * Only the exact value "VIDEOVIPEXPIRE" maps to 100; any other string, null included, maps to
     * 20.
     */
    private int getType(String type) {
        return "VIDEOVIPEXPIRE".equals(type) ? 100 : 20;
    }

    public void showSuperSubmitDialog(SuperSubmitBean bean, Activity mActivity) {

        // A null bean returns before anything is inflated, so no dialog appears.
        if (bean == null) {
            return;
        }
        String content = bean.getContent();
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert4);

        final View view = View.inflate(mActivity, R.layout.super_submit_dialog, null);
        View knowBtn = view.findViewById(R.id.super_know);
        TextView super_title = (TextView) view.findViewById(R.id.super_title);
        super_title.setText(bean.getTitle());
        TextView tv_reject = (TextView) view.findViewById(R.id.super_content);
        NightShadowLinearLayout id_read_shadow_layout = (NightShadowLinearLayout) view.findViewById(R.id.Id_read_shadow_layout);
        id_read_shadow_layout.setRxRy(Util.dipToPixel(APP.getResources(), 7), Util.dipToPixel(APP.getResources(), 7));
        // Empty or null content leaves whatever text the layout already holds in the body view.
        if (!TextUtils.isEmpty(content)) {
            tv_reject.setText(content);
        }
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        knowBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {

                        if(knowBtn == view){
                            dialog.dismiss();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 66% of the display width, truncated: a 1080 px wide display gives (int)(712.8)
        // = 712.
        params.width = (int) (DeviceInfor.DisplayWidth() * 0.66f);
        dialog.getWindow().setAttributes(params);
    }
}
