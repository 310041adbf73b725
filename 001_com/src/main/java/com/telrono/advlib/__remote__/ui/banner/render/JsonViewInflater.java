package com.telrono.advlib.__remote__.ui.banner.render;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvadex.ddRead.image.ImageLoader;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.DownloadBar2;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the views of a JSON style and finds them again by name. Attributes: width and height
 * ("match", "wrap" or a size), margin, padding, weight, layout_gravity, orientation, gravity,
 * background and textColor (colors), text, textSize, visibility ("gone", "invisible"), src (an image
 * url) and data (the ad's "title", "desc", "app_name" or "icon" in place of text or src), and
 * onclick (a key of the click listeners).
 */
public class JsonViewInflater {
    protected final Context context;
    protected final AdsObject adsObject;
    private final Map<String, View.OnClickListener> clickListeners;
    private final Map<String, View> views = new HashMap<>();

    @SuppressWarnings("unchecked")
    public JsonViewInflater(Context context, AdsObject adsObject, Map clickListeners) {
        this.context = context;
        this.adsObject = adsObject;
        // The map is kept, not copied; when it is null, no view gets a listener.
        this.clickListeners = clickListeners;
    }

    public View inflate(JsonStyleBean bean) {
        View view = create(bean);
        // Attributes are applied before any child exists, and the view is registered under its
        // name before its children are.
        apply(view, bean);
        if (!TextUtils.isEmpty(bean.name)) {
            // A duplicate name overwrites the earlier entry, so findViewByName returns the last
            // view built with it.
            views.put(bean.name, view);
        }
        // A DownloadBar2 gets no children from the style, even though it is a ViewGroup.
        if (view instanceof ViewGroup && !(view instanceof DownloadBar2)) {
            ViewGroup group = (ViewGroup) view;
            for (JsonStyleBean child : bean.children) {
                View childView = inflate(child);
                group.addView(childView, layoutParams(group, child));
            }
        }
        return view;
    }

    public View findViewByName(String name) {
        return views.get(name);
    }

    private View create(JsonStyleBean bean) {
        switch (bean.type) {
            case "LinearLayout":
                LinearLayout linear = new LinearLayout(context);
                // Any orientation other than "horizontal", a missing one included, is vertical.
                linear.setOrientation("horizontal".equals(bean.attr("orientation")) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                return linear;
            case "TextView":
                return new TextView(context);
            case "ImageView":
                return new ImageView(context);
            case "downloadbar":
                return new DownloadBar2(context);
            case "View":
                return new View(context);
            // Unknown types become a FrameLayout, so their children are still laid out.
            default:
                return new FrameLayout(context);
        }
    }

    private void apply(View view, JsonStyleBean bean) {
        String background = bean.attr("background");
        if (!TextUtils.isEmpty(background)) {
            // A color that cannot be parsed gives a transparent background instead of failing.
            view.setBackgroundColor(parseColor(background, Color.TRANSPARENT));
        }
        String padding = bean.attr("padding");
        if (!TextUtils.isEmpty(padding)) {
            int p = DimenUtils.stringToPx(context, padding);
            // The same value goes on all four sides; bad text gives 0.
            view.setPadding(p, p, p, p);
        }
        String visibility = bean.attr("visibility");
        if ("gone".equals(visibility)) {
            view.setVisibility(View.GONE);
        } else if ("invisible".equals(visibility)) {
            view.setVisibility(View.INVISIBLE);
        }
        // data, when the ad has a value for it, takes the place of text and src. For "desc"
        // without native material it is "", which blanks the text.
        String data = adData(bean.attr("data"));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setText(data != null ? data : bean.attr("text"));
            String size = bean.attr("textSize");
            if (!TextUtils.isEmpty(size)) {
                // The size is already in px, so COMPLEX_UNIT_PX keeps it from being scaled twice;
                // e.g. "14sp" at scaledDensity 3 is 42px.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.stringToPx(context, size));
            }
            String color = bean.attr("textColor");
            if (!TextUtils.isEmpty(color)) {
                text.setTextColor(parseColor(color, Color.BLACK));
            }
            String gravity = bean.attr("gravity");
            if (!TextUtils.isEmpty(gravity)) {
                text.setGravity(parseGravity(gravity));
            }
        } else if (view instanceof ImageView) {
            String src = data != null ? data : bean.attr("src");
            // An empty url loads nothing and leaves the view as it is.
            if (!TextUtils.isEmpty(src)) {
                ImageLoader.getInstance().load(src).into((ImageView) view);
            }
        }
        String onclick = bean.attr("onclick");
        // A key with no matching listener leaves the view without a click listener.
        if (!TextUtils.isEmpty(onclick) && clickListeners != null && clickListeners.get(onclick) != null) {
            view.setOnClickListener(clickListeners.get(onclick));
        }
    }

    /** The ad's value the data attribute names; null when it names none. */
    private String adData(String key) {
        if (adsObject == null || TextUtils.isEmpty(key)) {
            return null;
        }
        switch (key) {
            case "title":
                return adsObject.getTitle();
            case "app_name":
                return adsObject.getAppName();
            case "icon":
                return adsObject.getLogoUrl();
            case "desc":
                return adsObject.native_material == null ? "" : adsObject.native_material.desc;
            default:
                return null;
        }
    }

    private ViewGroup.LayoutParams layoutParams(ViewGroup parent, JsonStyleBean child) {
        int width = size(child.attr("width"));
        int height = size(child.attr("height"));
        ViewGroup.MarginLayoutParams params;
        int layoutGravity = parseGravity(child.attr("layout_gravity"));
        if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            String weight = child.attr("weight");
            if (!TextUtils.isEmpty(weight)) {
                // Parsed leniently: bad text gives weight 0, which means no share of the free
                // space.
                lp.weight = DimenUtils.parseFloat(weight);
            }
            lp.gravity = layoutGravity;
            params = lp;
        } else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = layoutGravity;
            params = lp;
        }
        String margin = child.attr("margin");
        if (!TextUtils.isEmpty(margin)) {
            int m = DimenUtils.stringToPx(context, margin);
            // The same margin goes on all four sides.
            params.setMargins(m, m, m, m);
        }
        return params;
    }

    private int size(String value) {
        // A missing size is wrap_content. E.g. "match" gives MATCH_PARENT and "48" gives 48dp in
        // px.
        if (TextUtils.isEmpty(value) || "wrap".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if ("match".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Bad text gives 0, a zero-size view.
        return DimenUtils.stringToPx(context, value);
    }

    private static int parseColor(String value, int fallback) {
        try {
            // Accepts "#RRGGBB", "#AARRGGBB" or a color name; anything else falls back.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** "center", "left", "right", "top", "bottom" joined by "|"; none is Gravity.NO_GRAVITY. */
    private static int parseGravity(String value) {
        int gravity = Gravity.NO_GRAVITY;
        if (TextUtils.isEmpty(value)) {
            return gravity;
        }
        for (String part : value.split("\\|")) {
            switch (part.trim()) {
                case "center":
                    gravity |= Gravity.CENTER;
                    break;
                case "left":
                    // left and right map to START and END, which swap sides in right-to-left
                    // layouts.
                    gravity |= Gravity.START;
                    break;
                case "right":
                    gravity |= Gravity.END;
                    break;
                case "top":
                    gravity |= Gravity.TOP;
                    break;
                case "bottom":
                    gravity |= Gravity.BOTTOM;
                    break;
                // Unknown words are ignored, so "center|foo" is just CENTER.
                default:
                    break;
            }
        }
        return gravity;
    }
}
