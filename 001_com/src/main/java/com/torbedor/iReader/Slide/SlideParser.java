package com.torbedor.iReader.Slide;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses slide_config.xml (bundled) or the same XML sent by the server:
 * <pre>
 * &lt;slide banner="url"&gt;
 *   &lt;group name=".."&gt;
 *     &lt;row name=".." type="plugin" ...&gt;
 *       &lt;item name=".." version=".." url=".." icon=".." crc=".." applyVersion=".." showName=".."/&gt;
 *     &lt;/row&gt;
 *   &lt;/group&gt;
 * &lt;/slide&gt;
 * </pre>
 * A "banner" element with a url (or text) also sets the banner URL. Rows outside a group go
 * into an unnamed group.
 */
public class SlideParser {

    private String bannerURL;
    /**
     * Replaced only after a full successful parse. A failed parse keeps the previous groups and
     * banner.
     */
    private ArrayList<SlideGroup> groups = new ArrayList<>();

    public String getBannerURL() {
        return bannerURL;
    }

    public ArrayList<SlideGroup> getArrayList() {
        return groups;
    }

    /**
     * @param in       the XML
     * @param isAsset  true for the bundled file (only used for logging by callers)
     * @return true when the XML parsed
     */
    public boolean onParser(InputStream in, boolean isAsset) {
        // A null stream returns false and leaves the earlier result untouched.
        if (in == null) {
            return false;
        }
        // Built in locals, so a parse that throws halfway leaves the last good result in place.
        ArrayList<SlideGroup> result = new ArrayList<>();
        String banner = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            SlideGroup group = null;
            SlideRow row = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // Tag names match regardless of case, and "slides" is accepted as well as
                    // "slide".
                    if ("slide".equalsIgnoreCase(tag) || "slides".equalsIgnoreCase(tag)) {
                        String b = attr(parser, "banner");
                        if (b != null) {
                            banner = b;
                        }
                    } else if ("banner".equalsIgnoreCase(tag)) {
                        String b = attr(parser, "url");
                        if (b == null) {
                            // nextText reads the element's text and stops on its end tag, which
                            // the loop then steps past.
                            b = parser.nextText();
                        }
                        // A later banner overrides an earlier one. An empty banner element sets ""
                        // rather than null.
                        banner = b == null ? null : b.trim();
                    } else if ("group".equalsIgnoreCase(tag)) {
                        group = new SlideGroup();
                        group.mName = attr(parser, "name");
                        result.add(group);
                    } else if ("row".equalsIgnoreCase(tag)) {
                        // A row outside any group opens an unnamed group with a null name. Stray
                        // rows in a row share it until a group end tag.
                        if (group == null) {
                            group = new SlideGroup();
                            result.add(group);
                        }
                        row = new SlideRow();
                        row.mName = attr(parser, "name");
                        row.mShowName = attr(parser, "showName");
                        row.mType = attr(parser, "type");
                        row.mURL = attr(parser, "url");
                        row.mIconURL = attr(parser, "icon");
                        row.mVersion = attr(parser, "version");
                        row.mCRC = attr(parser, "crc");
                        group.rows.add(row);
                    } else if (("item".equalsIgnoreCase(tag) || "child".equalsIgnoreCase(tag)) && row != null) {
                        SlideRowChildren child = new SlideRowChildren();
                        child.mName = attr(parser, "name");
                        child.mShowName = attr(parser, "showName");
                        child.mVersion = attr(parser, "version");
                        child.mURL = attr(parser, "url");
                        child.mIconURL = attr(parser, "icon");
                        child.mCRC = attr(parser, "crc");
                        child.mApplyVersion = attr(parser, "applyVersion");
                        child.mType = attr(parser, "type");
                        row.mArrayList.add(child);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if ("row".equalsIgnoreCase(tag)) {
                        // Clearing on end tags keeps later items from attaching to a closed row or
                        // group.
                        row = null;
                    } else if ("group".equalsIgnoreCase(tag)) {
                        group = null;
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any parse or I/O error returns false and keeps the old state.
            return false;
        }
        groups = result;
        bannerURL = banner;
        return true;
    }

    /**
     * A missing attribute stays null. A present one is trimmed, so "  " becomes "".
     */
    private static String attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? null : value.trim();
    }
}
