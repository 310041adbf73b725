/*
 * Shows one community note in a list row. bind accepts only Note items and fills the avatar, name,
 * badges, date, author mark, content, quote, and like and reply counts. applyTheme then derives
 * translucent shades from the callback's text color. Row and reply clicks open the note detail
 * page, and the author strip opens the user's page. The like area updates its display at once and
 * sends a praise request; the main-thread response handler either flips the note's stored like
 * state or restores the display from it.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.idea.bean.Quotation;
import com.torbedor.iReader.idea.bean.User;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.ui.chap.NoteCallback;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.view.widget.FixedImageView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述 精彩想法holder
 */
public class WonderfulNoteHolder extends BaseHolder<IdeaItem> implements View.OnClickListener {

 private View breifInfoView;
 private AnimateCircleImageView avatarView;
 private TextView nameView;
 private ImageView vipIcon;
 private TextView levelView;
 private TextView dateView;
 private FixedImageView authorIconView;
 private TextView contentView;
 private TextView chapterNameView;
 private TextView quoteView;
 private View replyRootView;
 private TextView replyCountView;
 private View likeRootView;
 private ImageView likeIcon;
 private TextView likeCountView;
 private TextView likeCountPlusView;
 private View dividerView;
 private View verticalDividerView;
 private Note note;

 private int themeColor;
 private int backgroundColor;
 /**
  * Color used to reset the like count to the not-liked look. applyTheme sets it, to either a
  * derived shade or the view's current color.
  */
 private int likeTextColor;

 /**
  * Posts praise-response handling to the main looper so view updates and toasts run on the UI
  * thread.
  */
 private Handler handler = new Handler(Looper.getMainLooper());
 private BaseBook mBook;

 /**
  * The delegated constructor inflates the layout and runs createHolder through the base
  * constructor, before the book and both colors below are assigned.
  */
 public WonderfulNoteHolder(Context context, NoteCallback popup) {

  this(context, View.inflate(context, R.layout.wonderful_note_item_layout, null));
  if (popup != null) {
   mBook = popup.getBook();
   themeColor = popup.getTextColor();
   backgroundColor = popup.getMaskColor();
  }

 }

 public WonderfulNoteHolder(Context context, View view) {
  super(context, view);
 }

 /**
  * Turns the adapter position into a position within this block. For example, with 3 local ideas
  * and adapter position 6, block_pos is 4 and cli_res_pos is 6 − 3 − 1 = 2. With no local ideas,
  * position 1 gives cli_res_pos 0 and block_pos 0. Needs mBook, which onClick checks.
  */
 private void reportClick() {
  ArrayList<LocalIdeaBean> localIdeas = mBook.getIdeas();
  int cli_res_pos = position;
  int block_pos = 0;
  if (localIdeas != null && localIdeas.size() != 0) {
   block_pos = localIdeas.size() + 1;
   cli_res_pos -= localIdeas.size();
  }
  cli_res_pos -= 1;

  ArrayMap<String, String> pi = new ArrayMap<>();
  pi.put("page_type", "read_note");
  pi.put("page_name", "阅读页目录想法");
  pi.put("page_key", String.valueOf(mBook.getBookItem().mBookID));
  pi.put("cli_res_type", "note");
  pi.put("cli_res_name", "");
  pi.put("cli_res_id", String.valueOf(note.getId()));
  pi.put("cli_res_pos", String.valueOf(cli_res_pos));
  pi.put("block_type", "note");
  pi.put("block_name", "精彩想法");
  pi.put("block_id", note.getCircle() != null ? note.getCircle().getCircleId() : "");
  pi.put("block_pos", String.valueOf(block_pos));

  BEvent.clickEvent(pi, true, null);
 }

 /**
  * 保留颜色，透明度降为30%
  */
 private int getAvatarMaskColor() {
  // Keeps the RGB bits and scales the alpha byte to 30%, truncating. For example, 0x80123456 has
  // alpha 128, which becomes 38 (0x26), giving 0x26123456. A color of 0 stays 0, which applyTheme
  // treats as no mask.
  int color = backgroundColor;
  if (color != 0) {
   return ((int) ((color >>> 24) * 0.3F) << 24) + (color & 0xffffff);
  }
  return color;
 }


 /**
  * Opens the page named by the note's rel string. Does nothing unless a note is bound and the
  * context is an Activity.
  */
 private void openNoteDetail() {
  if (note == null || context == null || !(context instanceof Activity)) return;
  PageRouter.startPageForResultWithNew((Activity) context, note.getRel(), null, -1, true);
 }

 /**
  * Passes the author's name, avatar URL and avatar frame in a bundle to the plugin's
  * PersonalFragment route. Needs an Activity context and a note with a user.
  */
 private void openUserPage() {
  if (note == null || context == null || !(context instanceof Activity) || note.getUser() == null)
   return;
  Bundle bd = new Bundle();
  bd.putString("userName", note.getUser().getUserName());
  bd.putString("userIcon", note.getUser().getAvatarUrl());
  bd.putString("avatarFrame", note.getUser().getAvatarFrame());
  PageRouter.startPageForResultWithNew((Activity) context, PageRouter.buildPluginUrl("pluginwebdiff_djbookdetail") + "/PersonalFragment", bd, -1, true);
 }

 /**
  * Offline, only a toast matching the current like state is shown. Otherwise animateLike changes
  * the display before the request is sent, and the response later confirms the change or restores
  * the display.
  */
 private void onLikeClick() {
  int netTypeImmediately = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
  // -1 表示无网络
  if (netTypeImmediately == -1) {
   if (note.isLiked()) {
    PluginRely.showToast(R.string.detail_vote_cancel_fail);
   } else {
    PluginRely.showToast(R.string.detail_vote_fail);
   }
   return;
  }
  if (note == null) return;
  if (note.getCircle() == null) return;

  animateLike();
  requestPraise();
 }

 private void requestPraise() {

  // Without a circle no request is sent; onLikeClick checks this before animateLike runs.
  if (note.getCircle() == null) return;

  // Circle and topic ids are signed by BaseAccountHandler before the request goes out.
  Map<String, String> params = new HashMap<String, String>();
  params.put("circleId", note.getCircle().getCircleId());
  params.put("topicId", "" + note.getId());
  BaseAccountHandler.signParams(params);

  HttpChannel channel = new HttpChannel();
  channel.setOnHttpEventListener(new OnHttpEventListener() {

   @Override
   public void onHttpEvent(AbsHttpChannel abstractChannel, int event, Object object) {
    // Re-enables the like area that animateLike disabled; this happens for every event, including
    // ones not handled below.
    likeRootView.setClickable(true);
    switch (event) {
     // 请求出错
     case 0:
      // The note's like state is still unchanged here, so showPraiseFailed can restore the display
      // from it.
      handler.post(new Runnable() {
       @Override
       public void run() {
        showPraiseFailed();
       }
      });
      break;
     // 请求完成
     case 5:
      // A null response posts nothing, so the display stays as animateLike left it.
      if (object == null) return;
      handler.post(new Runnable() {
       @Override
       public void run() {
        try {
         JSONObject json = new JSONObject((String) object);
         // A JSON code of 0 counts as success and flips the stored like state. Any other code, or
         // a body that fails to parse, restores the display.
         int code = json.optInt("code");
         if (code == 0) {
          togglePraiseResult();
         } else {
          showPraiseFailed();
         }
        } catch (JSONException e) {
         e.printStackTrace();
         showPraiseFailed();
        }
       }
      });
      break;
    }
   }
  });

  String url = URL.appendURLParamNoSign(URL.URL_PRAISE_IDEA);
  channel.getUrlString(url, params);
 }

 private void showPraiseFailed() {

  // The note still holds its state from before the click, so its count and liked flag undo what
  // animateLike showed. The toast names the action that failed.
  likeCountView.setText(Util.getFormatNum(note.getLikeNum()));

  if (note.isLiked()) {
   likeIcon.setImageResource(R.drawable.up_press);
   likeCountView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
   APP.showToast(R.string.detail_vote_cancel_fail);
  } else {
   likeIcon.setImageResource(R.drawable.unlike);
   likeCountView.setTextColor(likeTextColor);
   APP.showToast(R.string.detail_vote_fail);
  }


 }

 /**
  * Changes only the note's liked flag and its count, by one in either direction, and shows a
  * toast. The views already show this state from animateLike.
  */
 private void togglePraiseResult() {
  if (note.isLiked()) {
   note.setLiked(false);
   APP.showToast(R.string.detail_vote_cancel_success);
   note.setLikeNum(note.getLikeNum() - 1);
  } else {
   note.setLiked(true);
   APP.showToast(R.string.detail_vote_success);
   note.setLikeNum(note.getLikeNum() + 1);
  }
 }

 /**
  * Clears the avatar, then uses the cached bitmap if it is valid. Otherwise it requests the URL
  * and tags the view with the cache key, so a late response is shown only if the view still
  * carries that key. This drops images that arrive after the row was bound to another user. Load
  * errors are ignored, and the view stays cleared.
  */
 private void loadAvatar(final User user, final AnimateCircleImageView avatar) {
  if (!TextUtils.isEmpty(user.getAvatarFrame())) {
   avatar.setFrame(user.getAvatarFrame());
  }
  avatar.setImageBitmap(null, false);
  String fullIconPathHashCode = PluginRely.getDownloadFullIconPathHashCode(user.getAvatarUrl());
  final String key = fullIconPathHashCode;
  Bitmap bmp = VolleyLoader.getInstance().getCachedBitmap(fullIconPathHashCode);
  avatar.setTag(key);
  if (BitmapUtil.isInvalid(bmp)) {
   VolleyLoader.getInstance().get(user.getAvatarUrl(), fullIconPathHashCode, new ImageListener() {
    @Override
    public void onErrorResponse(ErrorVolley error) {
    }

    @Override
    public void onResponse(ImageContainer response, boolean isImmediate) {
     Object tag = avatar.getTag();
     if (tag != null && tag instanceof String) {
      String tagStr = (String) tag;
      if (response.mCacheKey.equals(tagStr)) {
       if (!BitmapUtil.isInvalid(response.mBitmap)) {
        avatar.setImageBitmap(response.mBitmap, true);
       }
      }
     }
    }
   });
  } else {
   avatar.setImageBitmap(bmp, false);
  }
 }

 /**
  * Disables the like area until the request answers. Unliking shows count − 1 in likeTextColor.
  * Liking shows count + 1 in the accent color and moves likeCountPlusView up 20 dp while fading it
  * over 300 ms, then hides it. For example, at animated value 0.5 it sits 10 dp up at alpha 0.5.
  */
 private void animateLike() {
  likeRootView.setClickable(false);
  if (note.isLiked()) {
   likeIcon.setImageResource(R.drawable.unlike);
   likeCountView.setTextColor(likeTextColor);
   likeCountView.setText(Util.getFormatNum(note.getLikeNum() - 1));
  } else {
   likeCountPlusView.setVisibility(View.VISIBLE);
   likeCountView.setVisibility(View.VISIBLE);
   likeCountView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
   likeCountView.setText(Util.getFormatNum(note.getLikeNum() + 1));
   likeIcon.setImageResource(R.drawable.up_press);
   final int offset = Util.dipToPixel2(APP.getAppContext(), 20);
   ValueAnimator va = ValueAnimator.ofFloat(0, 1);
   va.setDuration(300);
   va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
     likeCountPlusView.setTranslationY(-offset * (float) animation.getAnimatedValue());
     likeCountPlusView.setAlpha(1 - (float) animation.getAnimatedValue());
    }
   });
   va.addListener(new AnimatorListenerAdapter() {
    @Override
    public void onAnimationEnd(Animator animation) {
     likeCountPlusView.setVisibility(View.INVISIBLE);
    }
   });
   va.start();
  }
 }

 @Override
 protected void applyTheme() {
  if (themeColor != 0) {
   // Splits themeColor into its alpha byte and its RGB bits; the shift pair clears the alpha.
   // Shades are built at 70%, 50% and 10% of that alpha, truncated: 0xFF333333 gives descrip
   // 0xB2333333, high 0x7F333333 and gray 0x19333333.
   int alpha = themeColor >>> 24;
   int temp = themeColor << 8;
   int secondary = temp >>> 8;
   int descrip = ((int) (alpha * 0.7f) << 24) + secondary;
   int high = ((int) (alpha * 0.5f) << 24) + secondary;
   int gray = ((int) (alpha * 0.1f) << 24) + secondary;

   nameView.setTextColor(descrip);
   dateView.setTextColor(high);
   contentView.setTextColor(themeColor);
   chapterNameView.setTextColor(descrip);
   quoteView.setTextColor(high);
   replyCountView.setTextColor(descrip);
   likeCountView.setTextColor(descrip);

   dividerView.setBackgroundColor(gray);
   verticalDividerView.setBackgroundColor(gray);
   likeTextColor = descrip;
  } else {
   // Without a theme color, likeTextColor takes the count view's current color, which bind has
   // just set from the like state.
   likeTextColor = likeCountView.getCurrentTextColor();
  }

  // 头像遮盖
  int avatarMaskColor = getAvatarMaskColor();
  // A nonzero mask is laid over the VIP icon, the author icon, the level badge background and the
  // level text paint with SRC_ATOP, which keeps their shapes.
  if (avatarMaskColor != 0) {
   vipIcon.setColorFilter(avatarMaskColor);
   authorIconView.setColorFilter(avatarMaskColor);
   Drawable drawableRight = levelView.getBackground();
   if (drawableRight != null) {
    drawableRight.setColorFilter(avatarMaskColor, PorterDuff.Mode.SRC_ATOP);
    levelView.setBackgroundDrawable(drawableRight);
   }
   levelView.getPaint().setColorFilter(new PorterDuffColorFilter(avatarMaskColor, PorterDuff.Mode.SRC_ATOP));
  }
 }

 @Override
 protected void createHolder(View v) {
  // The whole row, the author strip, the reply area and the like area share this class as their
  // click listener. onClick tells them apart by view identity.
  itemView.setOnClickListener(this);

  breifInfoView = v.findViewById(R.id.brief_info);
  breifInfoView.setOnClickListener(this);
  avatarView = (AnimateCircleImageView) v.findViewById(R.id.avatar);
  // This runs inside the base constructor, before the NoteCallback constructor assigns
  // backgroundColor, so the mask color computed here is 0.
  avatarView.setMaskColor(getAvatarMaskColor());
  avatarView.setDefBitmap(R.drawable.icon_photo_cover);
  nameView = (TextView) v.findViewById(R.id.name);
  vipIcon = (ImageView) v.findViewById(R.id.vip);
  levelView = (TextView) v.findViewById(R.id.level);
  dateView = (TextView) v.findViewById(R.id.date);
  authorIconView = (FixedImageView) v.findViewById(R.id.is_author);
  contentView = (TextView) v.findViewById(R.id.content);
  chapterNameView = (TextView) v.findViewById(R.id.chapter_name);
  quoteView = (TextView) v.findViewById(R.id.quotation);
  replyRootView = v.findViewById(R.id.reply_root);
  replyRootView.setOnClickListener(this);
  replyCountView = (TextView) v.findViewById(R.id.reply_count);
  likeRootView = v.findViewById(R.id.like_root);
  likeRootView.setOnClickListener(this);
  likeIcon = (ImageView) v.findViewById(R.id.like_icon);
  likeCountView = (TextView) v.findViewById(R.id.like_count);
  likeCountPlusView = (TextView) v.findViewById(R.id.like_count_plus);
  dividerView = v.findViewById(R.id.divider);
  verticalDividerView = v.findViewById(R.id.vertical_divider);
 }

 @Override
 public void bind(IdeaItem item, int postion) {
  super.bind(item, postion);
  // Items that are not Note leave the row showing its previous data, although super.bind has
  // already updated position.
  if (item == null || !(item instanceof Note)) return;
  this.note = (Note) item;
  // Without a user, the name is cleared and both badges are hidden. The avatar keeps whatever it
  // last showed.
  if (note.getUser() != null) {
   User user = note.getUser();
   loadAvatar(user, avatarView);
   nameView.setText(user.getNickName());
   if (user.isVip()) {
    vipIcon.setVisibility(View.VISIBLE);
   } else {
    vipIcon.setVisibility(View.GONE);
   }
   if (user.getLevel() > 0) {
    levelView.setText("LV" + user.getLevel());
    levelView.setVisibility(View.VISIBLE);
   } else {
    levelView.setVisibility(View.GONE);
   }
  } else {
   nameView.setText(null);
   vipIcon.setVisibility(View.GONE);
   levelView.setVisibility(View.GONE);
  }
  if (!TextUtils.isEmpty(note.getTs())) {
   dateView.setText(note.getTs());
   dateView.setVisibility(View.VISIBLE);
  } else {
   dateView.setVisibility(View.INVISIBLE);
  }
  if (note.isAuthor()) {
   authorIconView.setVisibility(View.VISIBLE);
  } else {
   authorIconView.setVisibility(View.INVISIBLE);
  }
  contentView.setText(note.remarkFormat == null ? note.getContent() : note.remarkFormat);

  // Without a quote, the chapter and quote views are cleared.
  if (note.getExt() != null && note.getExt().getQuotation() != null) {
   Quotation quotation = note.getExt().getQuotation();
   chapterNameView.setText(String.format(context.getResources().getString(R.string.book_brackets), quotation.getChapterName()));
   quoteView.setText(quotation.getContent());
  } else {
   chapterNameView.setText(null);
   quoteView.setText(null);
  }

  // The liked state picks the icon and count color. When a theme color is set, applyTheme then
  // replaces the count color.
  if (note.isLiked()) {
   likeIcon.setImageResource(R.drawable.up_press);
   likeCountView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
  } else {
   likeIcon.setImageResource(R.drawable.unlike);
   likeCountView.setTextColor(APP.getResources().getColor(R.color.color_common_text_secondary));
  }

  if (note.getLikeNum() > 0) {
   likeCountView.setText(Util.getFormatNum(note.getLikeNum()));
   likeCountView.setVisibility(View.VISIBLE);
  } else {
   likeCountView.setVisibility(View.GONE);
  }

  if (note.getReplyNum() > 0) {
   replyCountView.setText(Util.getFormatNum(note.getReplyNum()));
   replyCountView.setVisibility(View.VISIBLE);
  } else {
   replyCountView.setVisibility(View.GONE);
  }

  applyTheme();
 }

 @Override
 @SensorsDataInstrumented
 public void onClick(View view) {
  // Row and reply clicks both open the detail page, but only row clicks with a book report
  // analytics. The tracking call runs for every click.
  if (view == itemView) {
   // 进入详情
   openNoteDetail();
   if (mBook != null) {
    reportClick();
   }
  } else if (view == breifInfoView) {
   // 进入用户信息
   openUserPage();
  } else if (view == likeRootView) {
   // 触发点赞
   onLikeClick();
  } else if (view == replyRootView) {
   // 进入回复页面
   openNoteDetail();
  }
  SensorsDataAutoTrackHelper.trackViewOnClick(view);
 }
}
