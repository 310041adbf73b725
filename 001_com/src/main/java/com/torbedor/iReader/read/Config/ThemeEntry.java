/*
 * Entry describing one theme, style or layout; compareTo orders entries by ascending id.
 */
package com.torbedor.iReader.read.Config;

public class ThemeEntry implements Comparable<ThemeEntry>
{
    public String displayName;
    public String thumb;
    public boolean isVip;
    public String themeKey;
    public int id;

    @Override
    public int compareTo(ThemeEntry another) {
        return this.id - another.id;
    }
}
