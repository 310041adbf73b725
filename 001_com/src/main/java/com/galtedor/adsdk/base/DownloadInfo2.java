package com.galtedor.adsdk.base;

import java.io.Serializable;

/**
 * What an app download needs: the link, the file name to save as, the app's title, icon and package
 * name, and the ad's extra info handed to the download callbacks. Built with
 * {@link DownloadInfoBuilder}.
 */
public class DownloadInfo2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private String downloadLink;
    private String fileName;
    private String title;
    private String iconUrl;
    private String pkgName;
    private AdDownloadInfo extraInfo;

    private DownloadInfo2() {
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public AdDownloadInfo getExtraInfo() {
        return extraInfo;
    }

    public static class DownloadInfoBuilder {
        private final DownloadInfo2 info = new DownloadInfo2();

        public DownloadInfoBuilder setDownloadLink(String link) {
            info.downloadLink = link;
            return this;
        }

        public DownloadInfoBuilder setFileName(String fileName) {
            info.fileName = fileName;
            return this;
        }

        public DownloadInfoBuilder setTitle(String title) {
            info.title = title;
            return this;
        }

        public DownloadInfoBuilder setIconUrl(String iconUrl) {
            info.iconUrl = iconUrl;
            return this;
        }

        public DownloadInfoBuilder setPkgName(String pkgName) {
            info.pkgName = pkgName;
            return this;
        }

        public DownloadInfoBuilder setExtraInfo(AdDownloadInfo extraInfo) {
            info.extraInfo = extraInfo;
            return this;
        }

        public DownloadInfo2 build() {
            return info;
        }
    }
}
