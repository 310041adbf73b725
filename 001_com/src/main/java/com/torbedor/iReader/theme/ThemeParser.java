/*
 * Turns skin image files into Android drawables for an AbsTheme. Bitmaps are decoded through the
 * shared VolleyLoader cache, and bitmaps carrying a nine-patch chunk are wrapped as
 * NinePatchDrawable. A selector XML stream becomes a StateListDrawable, whose item file paths and
 * nine-patch flags come from the theme. stateIds maps selector attribute names to framework state
 * attributes, and failures are logged and returned as null instead of thrown.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;

import java.util.LinkedHashMap;

class ThemeParser {

    private static final String DRAWABLE_ATTR = "drawable";
    private Context mContext;
    private AbsTheme mTheme;
    private LinkedHashMap<String, Integer> stateIds;

    protected ThemeParser(Context context, AbsTheme theme) {
        mContext = context;
        mTheme = theme;
        initStateIds();
    }

    private String getResourceName(String value) {
        String[] split;
        // A leading @ is dropped and the rest is kept whole, so "@17" becomes "17" even if a slash
        // follows.
        if (value.startsWith("@")) {
            return value.substring(1, value.length());
        }
        // Otherwise a slash-separated value yields its second segment: "drawable/bg" gives "bg"
        // and "a/b/c" gives "b"; a value without a slash comes back unchanged.
        if (value != null && !value.equals("") && (split = value.split("/")) != null && split.length >= 2) {
            return split[1];
        }
        return value;
    }

    private void initStateIds() {
        // Only these six names count as states when an item is parsed; any other attribute is left
        // out of the state set.
        stateIds = new LinkedHashMap();
        stateIds.put("state_pressed", Integer.valueOf(android.R.attr.state_pressed));
        stateIds.put("state_enabled", Integer.valueOf(android.R.attr.state_enabled));
        stateIds.put("state_focused", Integer.valueOf(android.R.attr.state_focused));
        stateIds.put("state_selected", Integer.valueOf(android.R.attr.state_selected));
        stateIds.put("state_window_focused", Integer.valueOf(android.R.attr.state_window_focused));
        stateIds.put("state_checked", Integer.valueOf(android.R.attr.state_checked));
    }

    public void reset() {
    }

    protected Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Files are treated as 240 dpi and scaled to the screen: at a density of 3.0 the target is
        // 480, so a 100-pixel-wide image decodes 200 pixels wide.
        options.inDensity = 240;
        options.inTargetDensity = (int) (mContext.getResources().getDisplayMetrics().density * 160.0f);
        options.inScaled = true;
        // A cache hit is returned as stored, keyed by path, without these decode options.
        if (VolleyLoader.getInstance().isCached(path)) {
            return VolleyLoader.getInstance().get(path, 0, 0);
        }
        Bitmap bitmap = BitmapUtil.decodeBitmap(path, options);
        VolleyLoader.getInstance().addCache(path, bitmap);
        return bitmap;
    }

    protected Drawable toNinePatchDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        NinePatchDrawable ninePatchDrawable = null;
        try {
            byte[] ninePatchChunk = bitmap.getNinePatchChunk();
            if (!NinePatch.isNinePatchChunk(ninePatchChunk)) {
                return null;
            }
            // The chunk is deserialized only to read its padding; the raw chunk bytes go to
            // NinePatchDrawable unchanged.
            skin.NinePatchChunk chunk = skin.NinePatchChunk.deserialize(ninePatchChunk);
            return new NinePatchDrawable(bitmap, ninePatchChunk, chunk.padding, "XML 9-patch");
        } catch (Exception e) {
            LOG.I("LOG", "====getNineDrawable error====");
            return ninePatchDrawable;
        }
    }

    protected StateListDrawable parseStateListDrawable(XmlResourceParser xmlResourceParser, String path) {
        String dirPath;
        Drawable drawable;
        StateListDrawable stateListDrawable = null;
        if (!path.endsWith("/")) {
            dirPath = path + "/";
        } else {
            dirPath = path;
        }
        try {
            // Event 1 is XmlPullParser END_DOCUMENT and 2 is START_TAG, so the loop walks the
            // whole document and acts only on start tags named item, in any letter case.
            for (int eventType = xmlResourceParser.getEventType(); eventType != 1; eventType = xmlResourceParser.next()) {
                if (eventType == 2 && xmlResourceParser.getName().equalsIgnoreCase("item")) {
                    int attributeCount = xmlResourceParser.getAttributeCount();
                    // There is one slot for every attribute but one, which is taken to be the
                    // drawable, so an item with state_pressed and drawable gets a one-slot array.
                    // An item with no attributes gives size -1, which throws and makes the whole
                    // parse return null.
                    int[] stateSet = new int[attributeCount - 1];
                    int stateIndex = 0;
                    for (int i = 0; i < attributeCount; i++) {
                        String attributeName = xmlResourceParser.getAttributeName(i);
                        if (stateIds.containsKey(attributeName)) {
                            int stateId = stateIds.get(attributeName).intValue();
                            // True stores the state id and false stores its negation, because
                            // StateListDrawable reads a negative id as a state that must be
                            // absent; state_pressed="false" stores -android.R.attr.state_pressed.
                            stateSet[stateIndex++] = xmlResourceParser.getAttributeBooleanValue(i, false) ? stateId : -stateId;
                        }
                        if (attributeName.equalsIgnoreCase("drawable")) {
                            // The value is read by namespace rather than by index i, and after
                            // getResourceName it must parse as an integer id; a non-numeric value
                            // throws and the whole parse returns null.
                            int resId = Integer.parseInt(getResourceName(xmlResourceParser.getAttributeValue("http://schemas.android.com/apk/res/android", "drawable")));
                            Bitmap bitmap = loadBitmapFromPath(dirPath + mTheme.resPath(resId));
                            if (bitmap != null) {
                                if (mTheme.is9PathDrawble(resId)) {
                                    drawable = toNinePatchDrawable(bitmap);
                                } else {
                                    drawable = new BitmapDrawable(bitmap);
                                }
                                // The StateListDrawable is created on the first item whose bitmap
                                // loads, so a selector with no loadable files yields null.
                                if (stateListDrawable == null) {
                                    stateListDrawable = new StateListDrawable();
                                }
                                stateListDrawable.addState(stateSet, drawable);
                            }
                        }
                    }
                }
            }
            return stateListDrawable;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", "===========State List Drawable===========");
            return null;
        }
    }

    protected Bitmap loadBitmapFromPath(String path) {
        return null;
    }
}
