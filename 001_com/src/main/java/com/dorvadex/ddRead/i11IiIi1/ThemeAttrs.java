/*
 * String constants holding an XML namespace for theme attributes and four attribute names, with no
 * logic.
 */
package com.dorvadex.ddRead.i11IiIi1;

public class ThemeAttrs {

    public static final String THEME_NAMESPACE = "http://schemas.android.com/android/theme";

    public static final String ATTR_DYNC_VISIBLE = "dyncVisible";
    public static final String ATTR_DYNC_BACKGROUND = "dyncBackground";
    public static final String ATTR_THEME_MODE = "themeMode";

    public static final String ATTR_ENABLE_DYNC_DIMEN = "enableDyncDimen";

}
