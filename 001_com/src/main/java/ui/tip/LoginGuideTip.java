/*
 * Builds a login prompt view from a layout with a shape background from Util.getShapeRoundBg in
 * fully opaque 0xFF303030, and lets callers set its label and click handlers. createView must run
 * before any setter, because the setters use views found there.
 */
package ui.tip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class LoginGuideTip {

    private Context context;
    private View rootView;
    private View closeView;
    private TextView labelView;
    private View bottomView;
    public LoginGuideTip(Context context){
        this.context =context;
    }


    public View createView() {
        // The layout is inflated only once; later calls reuse it but set the background and look
        // up the child views again.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.login_guide_tip, null);
        }

        // The color is an ARGB int, so FF is full alpha over the grey 303030; the radius is 16 dp
        // converted to pixels.
        Drawable bgDrawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), 0xFF303030);
        rootView.setBackground(bgDrawable);


        closeView = rootView.findViewById(R.id.close);
        labelView = rootView.findViewById(R.id.label);
        bottomView = rootView.findViewById(R.id.bottom);

        return rootView;
    }

    /**
     * The same listener can be set on both the root and the close button by calling both setters.
     */
    public void setCloseListener(View.OnClickListener onClickListener) {
        closeView.setOnClickListener(onClickListener);
    }

    public void setLabel(String word){
        labelView.setText(word);
    }

    public void setRootClickListener(View.OnClickListener onClickListener){
        rootView.setOnClickListener(onClickListener);
    }

}
