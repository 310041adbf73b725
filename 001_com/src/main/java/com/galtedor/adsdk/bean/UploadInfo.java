package com.galtedor.adsdk.bean;

import java.util.List;

/**
 * Plain data holder: a count, a title, a message and a list of entries.
 */
public class UploadInfo {
    public int count;
    public String title;
    public String message;
    public List<String> entries;
}
