/*
 * Applies a JSON-described text element's settings to an Android TextView and fills it with text
 * taken from an ad object. The public entry point, setViewProperties, calls the private setters in
 * a fixed order, and several of them depend on earlier ones. setText resolves the display text
 * through getTextString and saves it in mTextContent, and setSpeTextSpan later reads that field to
 * add highlighting or an ad-source prefix. Style values come from baseView: a config value, when
 * non-empty, overrides the template value for style, color and size. Most setters skip empty
 * settings, and many catch parse failures and report them through ErrorReporter.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrono.advlib.__remote__.core.common.util.AppInfoUtils;
import com.telrono.advlib.__remote__.core.common.util.StringFormatUtils;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.proto.response.AppInformation;
import com.telrono.advlib.__remote__.core.proto.response.NativeMaterial;
import com.telrono.advlib.__remote__.core.proto.throwable.NoSuchMaterialException;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util.MGravity;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.ITextView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TextViewHelper extends ViewHelper {
    /**
     * Holds the final text chosen by setText, after truncation. setSpeTextSpan reads it and may
     * replace it, so it is only meaningful once setText has run.
     */
    public String mTextContent = "";

    public TextViewHelper(IView baseView, View view) {
        super(baseView, view);
    }

    private void setTextStyle() {
        //是否强制加粗字体
        if (DimenUtils.parseBoolean(((ITextView) baseView).getForceBold())) {
            ((TextView) view).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            return;
        }

        // A non-empty config style overrides the template's textStyle.
        String style = TextUtils.isEmpty(baseView.getConfigTextStyle()) ? ((ITextView) baseView).getTextStyle() :
                baseView.getConfigTextStyle();

        if (!TextUtils.isEmpty(style)) {
            switch (style) {
                case "normal":
                    ((TextView) view).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    break;
                case "bold":
                    // Neither bold path replaces the typeface. For a monospace typeface the glyphs
                    // are thickened with a fill-and-stroke paint of width 0.2; otherwise fake bold
                    // is used, so a typeface set elsewhere is kept.
                    if ("monospace".equals(((ITextView) baseView).getTypeface())) {
                        ((TextView) view).getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                        ((TextView) view).getPaint().setStrokeWidth(0.2F);
                    } else {
                        ((TextView) view).getPaint().setFakeBoldText(true);
                    }
                    break;
                case "italic":
                    //设为倾斜字体
                    ((TextView) view).setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    break;
                case "monospace":
                    ((TextView) view).setTypeface(Typeface.MONOSPACE);
                    break;
                // Unknown style names leave the typeface as it is.
                default:
            }
        }
    }

    private void setPaintFlags() {
        try {
            // Only the two flag names below are recognised; any other value changes nothing.
            String paintFlags = ((ITextView) baseView).getPaintFlags();
            if (TextUtils.isEmpty(paintFlags)) {
              return;
            }
            switch (paintFlags) {
                case "UNDERLINE_TEXT_FLAG":
                    ((TextView) view).getPaint().setFlags(((TextView) view).getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    break;
                case "STRIKE_THRU_TEXT_FLAG":
                    //加入中划线 效果
                    ((TextView) view).getPaint().setFlags(((TextView) view).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setTextColor() {
        // The config color takes priority over the template color. Color.parseColor throws
        // IllegalArgumentException for an unknown format, which is reported and leaves the current
        // color in place.
        String textColor = TextUtils.isEmpty(baseView.getConfigTextColor()) ? ((ITextView) baseView).getTextColor() :
                baseView.getConfigTextColor();
        if (!TextUtils.isEmpty(textColor)) {
            try {
                //设置字体色彩
                int colorInt = Color.parseColor(textColor);
                ((TextView) view).setTextColor(colorInt);
            } catch (IllegalArgumentException exce) {
                ErrorReporter.report(getClass(), "IllegalArgumentException_TextViewHelper_setTextColor", exce);
                exce.printStackTrace();
            }
        }
    }


    public void setText() {
        // The template text is passed to getTextString as the fallback and also acts as a format
        // pattern when it contains placeholders.
        String mDefaultValue = ((ITextView) baseView).getText();

        String mDataValue = baseView.getData();
        List<String> mDataValues = new ArrayList<>();
        // The element's own data key is always tried first, before any priority keys.
        mDataValues.add(mDataValue);

        // 取值优先级
        String prioritityData = ((ITextView) baseView).getPriorityData();
        if(!TextUtils.isEmpty(prioritityData)){
            String[] priorData = prioritityData.split("->");
            if(priorData.length > 0){
                mDataValues.addAll(Arrays.asList(priorData));
            }
        }

        String text = "";
        // The first key that resolves to a non-empty string wins and ends the loop; if every key
        // gives an empty string, the text stays empty.
        for(String dataValue: mDataValues) {
            text = getTextString(baseView.getAdsObject(), dataValue, mDefaultValue);
            if (!text.equals("")) {
                break;
            }
        }
        // Truncation happens before the text is stored, so mTextContent and the view hold the same
        // shortened string.
        text = getMoreLineMaxEms(text);
        mTextContent = text;
        ((TextView) view).setText(text);
    }

    public String getTextString(AdsObject adsObj, String dataValue, String text) {
        // With no key, no ad object or no native material, every key branch is skipped and only
        // the random-range step at the end is applied to the fallback text.
        if (!TextUtils.isEmpty(dataValue) && adsObj != null && adsObj.native_material != null) {
            dataValue = dataValue.trim();
            String alreadyAppending = "";
            // A key such as "app_player_num[2]" names a field of another ad: the part before "["
            // becomes the key, and the number inside the brackets selects that entry from the ads
            // list of the view's own ad object.
            if (dataValue.contains("[") && dataValue.contains("]")) {
                try {
                    String appendingName = dataValue.substring(0, dataValue.indexOf("["));  //app_player_num
                    int index = Integer.parseInt(dataValue.substring(dataValue.indexOf("[") + 1, dataValue.indexOf("]")));
                    alreadyAppending = appendingName;
                    // The index is looked up in baseView's ad object, not in adsObj. A bad index
                    // or number is caught below, reported, and the method falls through to the
                    // random-range step with the fallback text.
                    AdsObject obj = baseView.getAdsObject().getAds().get(index);
                    // The recursive call resolves the bare key against the selected ad, so the
                    // bracket syntax works for every key handled below.
                    return getTextString(obj, alreadyAppending, text);
                } catch (Exception e) {
                    ErrorReporter.report(getClass(), "exp_TextViewHelper_setText", e);
                    e.printStackTrace();
                }
            } else {
                if (dataValue.equals("title")) {
                    return alreadyAppending + adsObj.native_material.title;
                } else if (dataValue.equals("ext_video_tag_title")) {
                    try {
                        String ext_video_tag_title = "";
                        // The video tag title is preferred; the ad's source mark is the second
                        // choice, and an empty string is returned if both are empty.
                        if (!TextUtils.isEmpty(adsObj.native_material.ext_video_tag_title)) {
                            ext_video_tag_title = adsObj.native_material.ext_video_tag_title;
                            return alreadyAppending + ext_video_tag_title;
                        }else if(!TextUtils.isEmpty(adsObj.getSourceMark())){
                            ext_video_tag_title = adsObj.getSourceMark();
                            return alreadyAppending + ext_video_tag_title;
                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                } else if (dataValue.equals("duration")) {
                    String duration = "";
                    try {
                        // Any failure while formatting the duration is reported and yields an
                        // empty string, which lets setText move on to the next priority key.
                        duration = com.telrono.advlib.__remote__.core.common.util.TimeFormatUtils.formatDuration(adsObj.getVideoDuration());
                    } catch (Exception e) {
                        ErrorReporter.report(getClass(), "exp_TextViewHelper_setText2", e);
                        e.printStackTrace();
                    }
                    return duration;
                } else if (dataValue.equals("desc")) {
                    return alreadyAppending + adsObj.native_material.desc;
                } else if (dataValue.equals("app_name")) {
                    return alreadyAppending + adsObj.native_material.app_name;
                } else if (dataValue.equals("this_app_name")) {
                    return alreadyAppending + AppInfoUtils.getAppName(view.getContext(), view.getContext().getPackageName());
                } else if (dataValue.equals("app_version")) {
                    String version = adsObj.getAppVersion();
                    return version;
                } else if (dataValue.equals("developers")) {
                    String dev = adsObj.getDevelopers();
                    return dev;
                } else if (dataValue.equals("ldate")) {
                    // The current time is the default, so an ad without an "ldate" stash entry
                    // shows the present time as HH:mm in the device's default locale.
                    String nowTimeStr = System.currentTimeMillis() + "";
                    long nowTime = Long.valueOf(nowTimeStr);
                    nowTime = adsObj.getStash("ldate", nowTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    String time = sdf.format(new Date(nowTime));
                    return time;
                } else if (dataValue.equals("interaction_type")) {
                    // The interaction type is used as an index into the comma-separated default
                    // data. For defaults "Open,Download" and type 1 the text is "Download"; a type
                    // outside the list falls through to the random-range step.
                    int interactionType = adsObj.native_material.interaction_type;
                    String defaultData = baseView.getDefaultData();
                    String[] defaultDatas = defaultData.split(",");
                    if (defaultDatas != null && defaultDatas.length > interactionType) {
                        return defaultDatas[interactionType];
                    }
                } else if (dataValue.equals("randomDefault")) {
                    String defaultData = baseView.getDefaultData();
                    String[] defaultDatas = defaultData.split(",");
                    if (defaultDatas != null && defaultDatas.length > 0) {
                        // Adding 0.5 before truncating can produce the array length, which is
                        // clamped to the last index. With three entries, a random value of 0.9
                        // gives 3.2, so index 3, which is clamped to 2.
                        int index = (int) (Math.random() * defaultDatas.length + 0.5);
                        if (index >= defaultDatas.length) {
                            index = defaultDatas.length - 1;
                        }
                        return defaultDatas[index];
                    }
                } else if (dataValue.equals("%1s的广告") || dataValue.equals("source")) {
                    if (dataValue.equals("%1s的广告")) {
                        // Without a source mark, the plain "广告" label is returned instead of the
                        // formatted string.
                        if (!TextUtils.isEmpty(getSource())) {
                            return alreadyAppending + StringFormatUtils.format("%1s的广告", new Object[]{getSource()});
                        } else {
                            return alreadyAppending + "广告";
                        }
                    } else if (dataValue.equals("source")) {
                        if (!TextUtils.isEmpty(getSource())) {
                            return alreadyAppending + getSource();
                        } else {
                            // With no source mark, the view is collapsed to 1x1 pixel with no
                            // margins or padding and made invisible, so the empty label takes up
                            // no visible space. The cast assumes the layout params support
                            // margins.
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                            layoutParams.width = 1;
                            layoutParams.height = 1;
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = 0;
                            layoutParams.topMargin = 0;
                            layoutParams.bottomMargin = 0;

                            view.setLayoutParams(layoutParams);
                            view.setPadding(0, 0, 0, 0);
                            view.setVisibility(View.INVISIBLE);
                            return alreadyAppending;
                        }
                    }
                } else {
                    // Placeholder mode: the template text holds "%1s"-style slots, the key is a
                    // comma-separated list of value names, and the default data is a parallel
                    // comma-separated list giving one default per name.
                    if (!TextUtils.isEmpty(text) && text.contains("%1s")) {
                        String[] dataValues = dataValue.split(",");
                        // Without default data this branch returns nothing and control reaches the
                        // random-range step with the unfilled template.
                        if (!TextUtils.isEmpty(baseView.getDefaultData())) {
                            String[] defaultDatas = baseView.getDefaultData().split(",");
                            String[] realValues = new String[dataValues.length];
                            for (int i = 0; i < dataValues.length; i++) {
                                // The gender stash value is an index into the hyphen-separated
                                // default. For default "he-she" and stash 1 the value is "she"; an
                                // index past the end gives an empty string.
                                if (dataValues[i].equals("sex")) {    //处理性别
                                    int stash = adsObj.getStash(dataValues[i], 0);
                                    String[] sexDefaultData = defaultDatas[i].split("-");
                                    if (sexDefaultData != null && sexDefaultData.length > stash) {
                                        realValues[i] = sexDefaultData[stash];
                                    } else {
                                        realValues[i] = "";
                                    }
                                } else if (dataValues[i].equals("random")) {  //处理随机数
                                    // The default is "min-max" and the result runs from min up to
                                    // max minus one. For "100-200" it is between 100 and 199.
                                    String[] dataRandom = defaultDatas[i].split("-");
                                    int min = Integer.parseInt(dataRandom[0]);
                                    int max = Integer.parseInt(dataRandom[1]);
                                    realValues[i] = String.valueOf((int) (Math.random() * (max - min) + min));
                                } else if (dataValues[i].equals("randomDefault")) {
                                    String[] d = defaultDatas[i].split("-");
                                    if (d != null) {
                                        realValues[i] = getRandomDefault(d);
                                    } else {
                                        realValues[i] = "";
                                    }
                                } else if (dataValues[i].equals("app_player_num")) {
                                    try {
                                        // When the ad has no native material, the configured
                                        // default for this slot is used instead.
                                        String num = adsObj.getNativeMaterial().app_player_num + "";
                                        realValues[i] = num;
                                    } catch (NoSuchMaterialException e) {
                                        realValues[i] = defaultDatas[i];
                                        e.printStackTrace();
                                    }
                                } else if (dataValues[i].equals("title")) {
                                    realValues[i] = adsObj.native_material.title;
                                } else if (dataValues[i].equals("app_name")) {
                                    realValues[i] = adsObj.native_material.app_name;
                                } else if (dataValues[i].equals("developers")) {
                                    AppInformation adinfo = adsObj.native_material.app_information;
                                    // Without app information, a fixed developer name and version
                                    // "1.0.0" are used as fallbacks.
                                    realValues[i] = adinfo != null? adinfo.developers : "移动应用开发";
                                } else if (dataValues[i].equals("app_version")) {
                                    AppInformation adinfo = adsObj.native_material.app_information;
                                    realValues[i] = adinfo != null? adinfo.app_version : "1.0.0";
                                } else if (dataValues[i].equals("app_comment_num")) {
                                    // The ",###" pattern inserts grouping separators, so 12345
                                    // becomes "12,345".
                                    realValues[i] = new DecimalFormat(",###").format(adsObj.native_material.app_comment_num);
                                } else if (dataValues[i].equals("this_app_name")) {
                                    realValues[i] = AppInfoUtils.getAppName(view.getContext(), view.getContext().getPackageName());
                                } else {
                                    // Any other name is looked up in the ad's stash, with this
                                    // slot's configured default as the fallback value.
                                    String stash = String.valueOf(adsObj.getStash(dataValues[i], defaultDatas[i]));
                                    realValues[i] = stash;
                                }
                            }
                            // After the slots are filled, every "NONE" in the result is deleted,
                            // so a value of "NONE" removes its slot from the text.
                            text = StringFormatUtils.format(text, (Object[]) realValues).replace("NONE", "");
                            return text;
                        }
                    } else {
                        try {
                            // A null default becomes an empty string so the stash lookup gets a
                            // non-null default.
                            String defaultData = baseView.getDefaultData();
                            defaultData = TextUtils.isEmpty(defaultData) ? "" : defaultData;
                            // A stash entry under the same key, or else the configured default,
                            // wins over the material field.
                            defaultData = adsObj.getStash(dataValue, defaultData);
                            if (!TextUtils.isEmpty(defaultData)) {
                                return alreadyAppending + defaultData;
                            }
                            // As a last resort the key is read by reflection as a public field of
                            // NativeMaterial; an unknown name is reported and the method falls
                            // through to the random-range step.
                            Field f = NativeMaterial.class.getField(dataValue);
                            f.setAccessible(true);
                            String value = (String) f.get(adsObj.native_material);
                            return alreadyAppending + value;
                        } catch (NoSuchFieldException e) {
                            ErrorReporter.report(getClass(), "NoSuchFieldException_TextViewHelper_setText", e);
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            ErrorReporter.report(getClass(), "IllegalAccessException_TextViewHelper_setText", e);
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        //按配置的范围生成随机数填入文本
        String numStr = ((ITextView) baseView).getRandomRange();
        // This step runs only when no branch above returned. It formats the fallback text with one
        // random number, so a pattern such as "%s people" with range "1-5" gives a number from 1
        // to 4.
        if (!TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(numStr)) {
                try {
                    String[] nums = numStr.split("-");
                    int min = Integer.parseInt(nums[0]);
                    int max = Integer.parseInt(nums[1]);
                    int random = (int) (Math.random() * (max - min) + min);
                    String randomStr = String.valueOf(random);
                    text = String.format(text, randomStr);
                } catch (NumberFormatException e) {
                    ErrorReporter.report(getClass(), "NumberFormatException_TextViewHelper_setText", e);
                    e.printStackTrace();
                }
            }
        } else {
            // An empty or null fallback text becomes an empty string, so callers never get null
            // from this step.
            text = "";
        }
        return text;
    }

    private String getMoreLineMaxEms(String text) {
        try{
            // Without a limit the text is kept whole.
            String maxEms = ((ITextView) baseView).getMoreLineMaxEms();
            if (TextUtils.isEmpty(maxEms)) {
                return text;
            }
            //最大字数
            int emsInt = Integer.parseInt(maxEms);
            // The text is cut to the first emsInt characters. If the text is shorter, substring
            // throws and the catch returns the text unchanged, so "abc" with a limit of 5 stays
            // "abc".
            return text.substring(0, emsInt);
        }catch (Exception ex){
            return text;
        }
    }

    /***
     * 取一个随机值
     */
    private String getRandomDefault(String[] d) {
        String defaultValue = "";

        // A null array gives an empty string.
        if (d == null) {
            return defaultValue;
        }

        // The d != null check repeats the guard above. An empty array keeps index 0, and reading
        // d[0] then throws.
        int index = 0;
        if (d != null && d.length > 0) {
            index = (int) (Math.random() * d.length + 0.5);
            if (index >= d.length) {
                index = d.length - 1;
            }
        }

        defaultValue = d[index];
        return defaultValue;
    }

    private String getSource() {
        try {
            // Reads the source mark of the view's own ad, not of any ad chosen with the bracket
            // syntax. It returns an empty string when the ad has no native material.
            return baseView.getAdsObject().getNativeMaterial().source_mark;
        } catch (NoSuchMaterialException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setGravity() {
        String gravity = baseView.getGravity();
        if (!TextUtils.isEmpty(gravity)) {
            ((TextView) view).setGravity(MGravity.getGravityInt(gravity));
        }
    }


    private void setMaxEms() {
        String maxEms = ((ITextView) baseView).getMaxEms();
        if (!TextUtils.isEmpty(maxEms)) {
            try {
                // Zero and negative values are ignored; a value that is not a number is reported
                // and leaves the width unlimited.
                int emsInt = Integer.parseInt(maxEms);
                if (emsInt > 0) {
                    ((TextView) view).setMaxEms(emsInt);
                }
            } catch (NumberFormatException e) {
                ErrorReporter.report(getClass(), "NumberFormatException_TextViewHelper_setMaxEms", e);
                e.printStackTrace();
            }
        }
    }

    private void setMaxLines() {
        // Single-line mode wins over the max lines setting, which is then not applied.
        if (DimenUtils.parseBoolean(((ITextView) baseView).getSingleLine())) {
            ((TextView) view).setSingleLine(true);
            return;
        }
        String maxLines = ((ITextView) baseView).getMaxLines();
        if (!TextUtils.isEmpty(maxLines)) {
            try {
                int linesInt = Integer.parseInt(maxLines);
                // Only a positive line count is applied; a value that is not a number is reported.
                if (linesInt > 0) {
                    ((TextView) view).setMaxLines(linesInt);
                }
            } catch (NumberFormatException e) {
                ErrorReporter.report(getClass(), "NumberFormatException_TextViewHelper_setMaxLines", e);
                e.printStackTrace();
            }
        }
    }

    private void setMaxWidth() {
        String maxWidth = ((ITextView) baseView).getMaxWidth();
        if (!TextUtils.isEmpty(maxWidth)) {
            // DimenUtils converts the configured dimension string to pixels, and only a positive
            // result is applied.
            int width = DimenUtils.stringToPx(view.getContext(), maxWidth);
            if (width > 0) {
                ((TextView) view).setMaxWidth(width);
            }
        }
    }

    private void setEllipsize() {
        String ellipsize = ((ITextView) baseView).getEllipsize();
        if (!TextUtils.isEmpty(ellipsize)) {
            switch (ellipsize) {
                // A marquee only scrolls on a focusable, selected view; the repeat limit of -1
                // makes it scroll forever, and horizontal scrolling keeps the text on one line.
                case "marquee":
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    ((TextView) view).setHorizontallyScrolling(true);
                    ((TextView) view).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    ((TextView) view).setMarqueeRepeatLimit(-1);
                    view.setSelected(true);
                    break;
                case "middle":
                    ((TextView) view).setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    break;
                case "end":
                    ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
                    break;
                case "start":
                    ((TextView) view).setEllipsize(TextUtils.TruncateAt.START);
                    break;
                // Unrecognised ellipsize names leave the view's default truncation.
                default:
                    break;
            }
        }
    }

    private void setLineSpacingExtra() {
        String lineSpace = ((ITextView) baseView).getLineSpacingExtra();
        if (!TextUtils.isEmpty(lineSpace)) {
            // The multiplier of 1 keeps normal line height, so only the converted pixel value is
            // added between lines.
            int lineSpaceInt = DimenUtils.stringToPx(view.getContext(), lineSpace);
            ((TextView) view).setLineSpacing(lineSpaceInt, 1);
        }
    }

    public void setTextSize() {
        // The config size takes priority over the template size.
        String textSize = TextUtils.isEmpty(baseView.getConfigTextSize()) ? ((ITextView) baseView).getTextSize() :
                baseView.getConfigTextSize();
        if (!TextUtils.isEmpty(textSize)) {
            if (textSize.endsWith("px")) {
                // px and sp accept decimals as given. dp and
                // dip accept decimals, but those are truncated. A size with no recognised suffix
                // is ignored.
                float textSizeInt = Float.parseFloat(textSize.replace("px", ""));
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInt);
            } else if (textSize.endsWith("sp")) {
                // The value is given in sp, so it scales with the user's font size setting.
                float textSizeInt = Float.parseFloat(textSize.replace("sp", ""));
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt);
            } else if (textSize.endsWith("dp")) {
                int textSizeInt = (int) Float.parseFloat(textSize.replace("dp", ""));
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeInt);
            } else if (textSize.endsWith("dip")) {
                // The "dip" suffix is checked separately because a value ending in "dip" does not
                // end in "dp".
                int textSizeInt = (int) Float.parseFloat(textSize.replace("dip", ""));
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeInt);
            }
        }
    }

    private void setIncludeFontPadding() {
        String includeFontPadding = ((ITextView) baseView).getIncludeFontPadding();
        // An empty setting leaves the TextView default; otherwise the string is parsed as a
        // boolean by DimenUtils.
        if (!TextUtils.isEmpty(includeFontPadding)) {
            ((TextView) view).setIncludeFontPadding(DimenUtils.parseBoolean(includeFontPadding));
        }
    }

    private void setSpeTextSpan() {
        // Highlighting needs the text, a color, and the text to contain that substring;
        // mTextContent must already be set by setText, which is why this runs later in
        // setViewProperties.
        String includeAdSign = ((ITextView) baseView).getHighLightText();
        String spColor = ((ITextView) baseView).getHighLightColor();
        if (!TextUtils.isEmpty(includeAdSign) && !TextUtils.isEmpty(spColor) && mTextContent.contains(includeAdSign)) {
            try {
                int colorInt = Color.parseColor(spColor);
                showHighLightText((TextView) this.view, mTextContent, includeAdSign, colorInt);
                // After a successful highlight the ad-sign handling below is skipped.
                return;
            } catch (Exception e) {
                ErrorReporter.report(getClass(), "exp_TextViewHelper_setText3", e);
                e.printStackTrace();
            }
        }
        // When the exclude flag is false and the text starts with the "广告" label, the label is
        // decorated with an ad logo if the ad has a logo URL, and otherwise prefixed with the
        // source mark.
        String excludeAdSign = ((ITextView) baseView).getExcludeAdSign();
        //富文本 排除广告字样
        if (!DimenUtils.parseBoolean(excludeAdSign) &&
                mTextContent.startsWith("广告") && baseView.getAdsObject() != null) {
            if (!TextUtils.isEmpty(baseView.getAdsObject().getAdLogoUrl())) {
                com.telrono.advlib.__remote__.ui.elements.AdLogoTextHelper.setTextWithAdLogo(((TextView) view), view.getContext(), mTextContent, baseView.getAdsObject().getAdLogoUrl());
            } else {
                // Here mTextContent is updated as well as the view, so later reads see the
                // prefixed text. With an empty source the result starts with a single space.
                mTextContent = getSource() + " " + mTextContent;
                ((TextView) view).setText(mTextContent);
            }
        }
    }

    private void setTextColorSelector() {
        // A pressed color only takes effect together with a normal color; the config color again
        // wins over the template color.
        String pressedTextColor = ((ITextView) baseView).getPressedTextColor();
        String textColor = TextUtils.isEmpty(baseView.getConfigTextColor()) ? ((ITextView) baseView).getTextColor() :
                baseView.getConfigTextColor();
        if (!TextUtils.isEmpty(pressedTextColor) && !TextUtils.isEmpty(textColor)) {
            try {
                int pressedColor = Color.parseColor(pressedTextColor);
                int normalColor = Color.parseColor(textColor);
                // A ColorStateList uses the first state set that matches, so the pressed entry
                // must come first; the empty set at the end matches every state and supplies the
                // normal color.
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                        new int[]{pressedColor, normalColor}

                );
                ((TextView) view).setTextColor(colorStateList);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(getClass(), "IllegalArgumentException_TextViewHelper_setTextColorSelector", e);
                e.printStackTrace();
            }
        }

    }

    private void setTag() {
        String tag = baseView.getTag();
        if (!TextUtils.isEmpty(tag)) {
            // Only a non-empty tag is set, so an earlier tag on the view survives when none is
            // configured.
            view.setTag(tag);
        }
    }

    private void setTextShadow() {
        try {
            // All three of radius, dx and dy must be set for a shadow; each is converted to pixels
            // by DimenUtils.
            if (!TextUtils.isEmpty(baseView.getShadowRadius()) &&
                    !TextUtils.isEmpty(baseView.getShadowDx()) && !TextUtils.isEmpty(baseView.getShadowDy())) {
                float radius = DimenUtils.stringToPx(view.getContext(), baseView.getShadowRadius());
                float dx = DimenUtils.stringToPx(view.getContext(), baseView.getShadowDx());
                float dy = DimenUtils.stringToPx(view.getContext(), baseView.getShadowDy());
                // A null or bad shadow color throws, and the shadow is then skipped by the
                // handler below.
                int color = Color.parseColor(baseView.getShadowColor());
                ((TextView) view).setShadowLayer(radius, dx, dy, color);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setVisible() {
        super.setVisible();
    }

    @Override
    public void setViewProperties() {
        // Order matters: setText must run before setTextSize, setGravity and setSpeTextSpan. The
        // color selector must follow setTextColor, and the last text change is made by
        // setSpeTextSpan.
        setVisible();
        setPadding();
        setMargin();
        setEllipsize();
        setLineSpacingExtra();
        setTextStyle();
        setPaintFlags();
        setIncludeFontPadding();
        setMaxLines();
        setTextColor();
        setTextColorSelector();
        setText();
        setTextSize();
        setGravity(); //set text()后再设置对齐方式
        setMaxEms();
        setBackground(view);
        setMaxWidth();
        startViewAnimation(view, baseView.getViewAnimation());
        setTag();
        setSpeTextSpan();
        setScrollBars();
        setTextShadow();
    }

    /**
     * Only the first occurrence of the substring is colored. The caller has already checked that
     * the content contains it, so the index is never -1.
     */
    public static void showHighLightText(final TextView tv, String content, String includeAdSign, int highLightColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        int index = content.indexOf(includeAdSign);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(highLightColor);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either end.
        builder.setSpan(blueSpan, index, index + includeAdSign.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(builder);
    }

    private void setScrollBars(){
        String scrollBars = ((ITextView) baseView).getScrollbars();
        // Only "vertical" and "horizontal" are recognised. ScrollingMovementMethod lets the user
        // scroll text that does not fit in the view.
        if (!TextUtils.isEmpty(scrollBars)) {
            if(scrollBars.equals("vertical")){
                view.setVerticalScrollBarEnabled(true);
                ((TextView) view).setMovementMethod(ScrollingMovementMethod.getInstance());
            }else if(scrollBars.equals("horizontal")){
                view.setHorizontalScrollBarEnabled(true);
                ((TextView) view).setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        }
    }

    @Override
    public float aopRadius(float radius){
        // Scales the given radius by the height the template text needs: its measured glyph height
        // plus top and bottom padding, times two. For radius 0.5, a text height of 20 and padding
        // 4 and 4, the result is 0.5 * 28 * 2 = 28.
        Paint paint=((TextView) view).getPaint();
        Rect rect=new Rect();
        // The measurement uses the raw template text, not the text resolved by setText, so it is
        // the same whichever ad data is shown.
        String templateText = ((ITextView) baseView).getText();
        paint.getTextBounds(templateText,0,templateText.length(),rect);
        int topPadding = view.getPaddingTop();
        int bottomPadding = view.getPaddingBottom();
        float aopRadius = radius * (rect.height()+topPadding+bottomPadding) * 2;

        return aopRadius;
    }
}
