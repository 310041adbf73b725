/*
 * Shows one of the reader's own notes in a list row. bind accepts only LocalIdeaBean items and
 * fills the chapter title, private-lock icon, elapsed-time date, quoted summary and optional
 * remark, then applies theme colors taken from the NoteCallback. Clicks and long clicks pass the
 * bound position to the HolderListener, and a click with a book set also sends an analytics event
 * for the note.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.graphics.drawable.DrawableCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.chap.NoteCallback;
import com.torbedor.iReader.tools.Util;

/**
 * 类描述 本地想法holder
 */
public class LocalNoteHolder extends BaseHolder<IdeaItem> implements View.OnClickListener, View.OnLongClickListener {

 private ImageView mStatusIv;

 private BaseBook mBook;
 private TextView mDateTv;
 private TextView mQuotationTv;
 private TextView mNoteTv;
 private LocalIdeaBean mIdea;
 private TextView mTitleTv;
 private View mDivider;

 // 主题色 文字颜色
 private int mTextColor;
 // 主题色 强调色
 private int mAccentColor;
 // 分割线颜色
 private int backgroundColor;

 /**
  * The delegated constructor inflates the row and runs createHolder. The book and three theme
  * colors are copied afterwards. With a null callback, mBook stays null and every color stays 0,
  * so applyTheme changes nothing and bindBookText leaves the title as it was.
  */
 public LocalNoteHolder(Context context, NoteCallback popup) {
     this(context, View.inflate(context, R.layout.local_note_item_layout, null));

  if (popup != null) {
   mBook = popup.getBook();
   mTextColor = popup.themeColor;
   mAccentColor = popup.noteStyleA;
   backgroundColor = popup.noteStyleB;
  }

 }

 public LocalNoteHolder(Context context, View itemView) {
  super(context, itemView);
 }

 /**
  * Reads mBook for the page key and mIdea for the resource and block ids. The click position is
  * the raw adapter position recorded by bind, and the block position is always 0.
  */
 private void reportClick() {
  ArrayMap<String, String> pi = new ArrayMap<>();
  pi.put("page_type", "read_note");
  pi.put("page_name", "阅读页目录想法");
  // 书id
  pi.put("page_key", String.valueOf(mBook.getBookItem().mBookID));
  pi.put("cli_res_type", "note");
  pi.put("cli_res_name", "");
  pi.put("cli_res_id", mIdea.getId());
  pi.put("cli_res_pos", String.valueOf(position));
  pi.put("block_type", "note");
  pi.put("block_name", "个人想法");
  pi.put("block_id", mIdea.circle_id);
  pi.put("block_pos", "0");

  BEvent.clickEvent(pi, true, null);
 }

 /**
  * Colors the first three characters of the formatted text with the accent color. The text must be
  * at least three characters long, or setSpan throws.
  */
 private void setSummaryColor(SpannableString spannableInvisible) {
  spannableInvisible.setSpan(new ForegroundColorSpan(mAccentColor), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 }

 /**
  * Looks up a chapter name for the note's position string. An empty result clears the view, and
  * with no book the view keeps its old text.
  */
 private void bindBookText(TextView tv, String text) {
  if (mBook != null) {
   CharSequence value = mBook.getChapterName(text);
   if (!TextUtils.isEmpty(value)) {
    tv.setText(value);
   } else {
    tv.setText("");
   }
  }
 }

 /**
  * Chooses one of four color resources by matching themeColor against three fixed values, with the
  * last used for any other value. The chosen color goes through Util.getNightColor and fills an
  * oval background drawable.
  */
 private void tintBackground(View v, int themeColor) {
  int color;
  switch (themeColor) {
   case -11093194:
    color = APP.getResources().getColor(R.color.color_FF56bb36);
    break;
   case -12408335:
    color = APP.getResources().getColor(R.color.color_FF42a9f1);
    break;
   case -6004769:
    color = APP.getResources().getColor(R.color.color_FFa45fdf);
    break;
   default:
    color = APP.getResources().getColor(R.color.color_FFE8554D);
  }

  GradientDrawable circle = new GradientDrawable();
  circle.setShape(GradientDrawable.OVAL);
  circle.setColor(Util.getNightColor(color));
  v.setBackgroundDrawable(circle);
 }


 @Override
 protected void applyTheme() {
  // mTextColor is 0 when no callback supplied colors, or it supplied 0, and then the layout's own
  // colors stay.
  if (mTextColor != 0) {
   mTitleTv.setTextColor(mAccentColor);
   mDateTv.setTextColor(mAccentColor);
   mQuotationTv.setTextColor(mTextColor);
   mNoteTv.setTextColor(mTextColor);
   mDivider.setBackgroundColor(backgroundColor);
  }
 }

 @Override
 protected void createHolder(View v) {
  itemView.setOnClickListener(this);
  itemView.setOnLongClickListener(this);

  mTitleTv = (TextView) v.findViewById(R.id.chapter_name_txt);
  mDateTv = (TextView) v.findViewById(R.id.publish_date);
  mQuotationTv = (TextView) v.findViewById(R.id.Id_quotation);
  mNoteTv = (TextView) v.findViewById(R.id.Id_note);
  mStatusIv = (ImageView) v.findViewById(R.id.Id_note_status_iv);
  mDivider = v.findViewById(R.id.divider);
 }

 @Override
 public void bind(IdeaItem item, int postion) {
  super.bind(item, postion);

  if (item == null || !(item instanceof LocalIdeaBean)) return;

  this.position = postion;
  mIdea = (LocalIdeaBean) item;
  bindBookText(mTitleTv, mIdea.positionS);

  // Private notes show the lock icon tinted with the accent color. Other notes hide it with
  // INVISIBLE, which still reserves its space in the row.
  if (mIdea.isPrivate()) {
   Drawable icon = APP.getResources().getDrawable(R.drawable.icon_read_note_list_lock);
   Drawable wrappedDrawable = DrawableCompat.wrap(icon);
   DrawableCompat.setTint(wrappedDrawable, mAccentColor);
   mStatusIv.setImageDrawable(icon);
   mStatusIv.setVisibility(View.VISIBLE);
  } else {
   mStatusIv.setVisibility(View.INVISIBLE);
  }

  mDateTv.setText(Util.getTimeString(Util.getTimePassed(mIdea.style), mIdea.style));

  String summary = mIdea.summary;
  // When the read config's language flag is set, the summary goes through the native converter
  // with mode 1 before it is formatted.
  if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
   summary = core.convertStrFanJian(summary, 1);
  }
  SpannableString spannableInvisible = new SpannableString(String.format(APP.getString(R.string.cloud_note_summary), summary));
  setSummaryColor(spannableInvisible);
  mQuotationTv.setText(spannableInvisible);


  if (TextUtils.isEmpty(mIdea.remark)) {
   mNoteTv.setVisibility(View.GONE);
  } else {
   mNoteTv.setVisibility(View.VISIBLE);
   SpannableString sp = new SpannableString(String.format(APP.getString(R.string.cloud_note_remark), mIdea.remarkSimpleFormat));
   setSummaryColor(sp);
   mNoteTv.setText(sp);
   mNoteTv.setVisibility(View.VISIBLE);
  }

  applyTheme();
 }

 @Override
 @SensorsDataInstrumented
 public void onClick(View view) {
  // Without a listener, only the tracking call runs. The analytics event is sent after the
  // listener has handled the click, and only when a book is set.
  if (listener != null) {
   listener.onClick(position);
   if (mBook != null) {
    reportClick();
   }
  }
  SensorsDataAutoTrackHelper.trackViewOnClick(view);
 }

 @Override
 public boolean onLongClick(View view) {
  // Consumes the long click by returning true only when a listener receives it.
  if (listener != null) {
   listener.onLongClick(position);
   return true;
  }
  return false;
 }
}
