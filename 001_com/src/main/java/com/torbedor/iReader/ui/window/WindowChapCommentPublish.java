/*
 * Shows a bottom sheet, built entirely in code, where the user types a comment on one chapter and
 * submits it over HTTP. The book and chapter ids are fixed at construction. build creates the
 * container and registers it with addButtom before the base build runs, then adds a title bar that
 * closes the sheet, a five-line input and a submit button. submitComment rejects empty text, sends
 * the parameters as a query string, closes the sheet when the reply's code is 0 and otherwise
 * shows the reply's msg.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.UrlBuilder;

public class WindowChapCommentPublish extends WindowBottomSheet {

	private static final String TAG = "chap_comment_" + WindowChapCommentPublish.class.getSimpleName();
	private EditText commentInput;
	private int bookId;
	private int chapterId;
	private LinearLayout bottomContainer;
	private ViewGroup titleBar;


	public WindowChapCommentPublish(Context context, final int bookId, final int chapterId) {
		super(context);
		this.bookId = bookId;
		this.chapterId = chapterId;
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// Keeps the sheet content pinned to the bottom of the base window's layout.
		mButtomLayout.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void build(int animationType) {
		// A 24dp horizontal padding for the title bar and a 64dp title height, converted to pixels
		// for this screen.
		int padding = Util.dipToPixel(getResources(), 24);
		int titleHeight = Util.dipToPixel(getResources(), 64);

		enableAnimation();
		LinearLayout bottomContainer = new NightShadowLinearLayout(getContext());
		bottomContainer.setOrientation(LinearLayout.VERTICAL);
		bottomContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addButtom(bottomContainer);
		// Assigned before super.build: addBottomBackground dereferences this field, so it must
		// already be set by the time the base class calls that method.
		this.bottomContainer = bottomContainer;

		super.build(animationType);

		FrameLayout titleBar = new FrameLayout(getContext());
		titleBar.setPadding(padding, 0, padding, 0);
		bottomContainer.addView(titleBar, LayoutParams.MATCH_PARENT, titleHeight);
		this.titleBar = titleBar;
		// The listener is on the whole title bar, so a tap anywhere on it closes the sheet, not
		// just the icon.
		titleBar.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				close();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		ImageView closeImg = new ImageView(getContext());
		closeImg.setImageResource(R.drawable.ic_close_window);
		FrameLayout.LayoutParams closeImgLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeImgLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		titleBar.addView(closeImg, closeImgLayoutParams);

		TextView titleText = new TextView(getContext());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleText.setTextColor(getResources().getColor(R.color.color_text));
		titleText.getPaint().setFakeBoldText(true);
		titleText.setText("发章评");
		FrameLayout.LayoutParams titleTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextLayoutParams.gravity = Gravity.CENTER;
		titleBar.addView(titleText, titleTextLayoutParams);

		EditText inputEdit = new EditText(getContext());
		// Five lines tall, transparent background, and NO_GRAVITY so text starts at the top-left
		// instead of being centred.
		inputEdit.setLines(5);
		inputEdit.setBackgroundColor(Color.TRANSPARENT);
		inputEdit.setHint("输入书评");
		inputEdit.setGravity(Gravity.NO_GRAVITY);
		bottomContainer.addView(inputEdit, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		commentInput = inputEdit;

		Button submitBtn = new Button(getContext());
		submitBtn.setText("确定");
		bottomContainer.addView(submitBtn, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				submitComment();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	private void submitComment() {
		// Whitespace-only text is not empty to TextUtils.isEmpty, so only a truly empty input is
		// rejected here.
		if (TextUtils.isEmpty(commentInput.getText().toString())) {
			PluginRely.showToast("没输入文字");
			return;
		}
		HttpChannel ch = new HttpChannel();
		OnHttpEventListener onHttpEventListener = new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ab, int Msgid, Object obj) {
				switch (Msgid) {
					// Only message id 5 is handled; every other id is ignored. JSONObject.optInt
					// returns 0 when "code" is absent, so a reply without that field also closes
					// the sheet.
					case 5:
						try {
							JSONObject jsonObject = new JSONObject(obj.toString());
							if (jsonObject.optInt("code") == 0) {
								close();
							} else {
								PluginRely.showToast(jsonObject.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
			}
		};
		ch.setOnHttpEventListener(onHttpEventListener);
		// When addSignParam runs, the map holds only bid and usr; chapterId and content are added
		// after it.
		Map<String, String> m = new HashMap<>();
		m.put("bid", String.valueOf(bookId));
		m.put("usr", PluginRely.getUserName());
		PluginRely.addSignParam(m);
		m.put("chapterId", String.valueOf(chapterId));
		m.put("content", commentInput.getText().toString());

		String url = UrlBuilder.buildQuery(m, "usr");
		// The query built from the map is appended to URL_CHAP_COMMENT_ADD, appendURLParam adds
		// its parameters, and getUrlString sends the request, with the reply arriving at the
		// listener above.
		url = URL.URL_CHAP_COMMENT_ADD + url;
		url = PluginRely.appendURLParam(url);
		ch.getUrlString(url);
	}

	@Override
	protected void addBottomBackground() {
		// Dims the window behind with black at alpha 0x80 (128 of 255, about half). The container
		// gets a white shape whose radius array holds the 10dp radius in its first four slots and
		// zeros after.
		int radius = Util.dipToPixel(getResources(), 10);
		setBackgroundColor(Color.argb(0x80, 0, 0, 0));
		bottomContainer.setBackgroundDrawable(Util.getShapeRoundBg(0, 0,
				new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, Color.WHITE));
	}

	@Override
	public void onOpen() {
		super.onOpen();
	}
}
