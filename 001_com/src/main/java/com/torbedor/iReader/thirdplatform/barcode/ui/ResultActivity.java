package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/** Shows the text of a scanned code that is neither a link nor one of the app's codes. */
public class ResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or extra shows and copies empty text.
        final String content = getIntent() == null ? null : getIntent().getStringExtra("content");
        // This converts 16 dp to pixels. At density 2.0 that is 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView text = new TextView(this);
        text.setText(content == null ? "" : content);
        // Selectable text lets the user copy just part of the content.
        text.setTextIsSelectable(true);
        // setTextSize without a unit takes sp, so this is 16 sp.
        text.setTextSize(16);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        // A height of 0 with weight 1 gives the scroll view the remaining space, which keeps the
        // button on screen below long text.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button copy = new Button(this);
        copy.setText(android.R.string.copy);
        copy.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("scan", content == null ? "" : content));
                // The toast reuses the platform's "copy" string as its confirmation.
                Toast.makeText(this, android.R.string.copy, Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(copy, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
