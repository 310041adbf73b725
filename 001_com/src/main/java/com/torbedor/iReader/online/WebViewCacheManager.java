/*
 * Keeps an on-disk cache of css and js files for web views, driven by a server config. fetchConfig
 * sends a conditional GET with the saved etag and last-modified values. A returned body goes to
 * parseConfig, which fills domains, sources, zipResource and fileStates. cleanUnusedFiles then
 * deletes cache files that are not in the config and downloads the missing ones, either one by one
 * or as a single zip. downloadResource writes to a .tmp file, tries the domains in turn and keeps
 * only a file of the expected size. getCachedResponse serves matching requests from the cache.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.net.HttpCallback;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * H5离线资源管理 主要的流程是：
 * 1. 使用HTTP条件获取让服务器判断是否要更新本地的配置
 * 2. 分析更新后的资源与本地资源号，如果本地没有，就下载，如果有就不管
 * 3. 如果某资源文件过期，就删除，之前如果有该文件，则标记改文件不要删除，如果需要下载的资源总大小达到zip包大小就下载zip包
 * 4. 加载的时候，先判断文件存不存在，存在就加载，不存在就返回null
 * 
 */
public class WebViewCacheManager
{

    /**
     * Caps on how many entries parseConfig keeps. Domains are download fallbacks tried in order,
     * so each resource gets at most three attempts.
     */
    private static final int maxDomains = 3;
    private static final int maxSources = 15;

    // 离线缓存相关配置信息的key
    private final static String spKey = "webview_cache_http";

    // etag 存储上次从服务器端返回的etag信息
    private final static String etagKey = "etag";

    // last-modified 存储上次从服务器端返回的last-modified信息
    private final static String lastModifiedKey = "last-modified";

    // 条件GET请求的etag头
    private final static String ifNoneMatchHeader = "If-None-Match";
    // 条件GET请求的if-modified-since头
    private final static String ifModifiedSinceHeader = "If-Modified-Since";

    // 存储Etag信息和Last-modified信息时的分隔符，主要用于拆解数据
    private final static String separator = ";";

    /**
     * Appended to the target path during download. Such names are not in fileStates, so the next
     * cleanUnusedFiles deletes any left behind.
     */
    private static final String tmpSuffix = ".tmp";

    // 从配置文件中得到的域名信息列表
    private List<String> domains;
    // 从配置文件中得到的所有需要缓存的资源信息
    private List<ResourceInfo> sources;

    // 配置中的资源先标记为true，已存在的缓存文件会被标记为false，只有仍为true的资源需要下载
    private HashMap<String, Boolean> fileStates;

    /**
     * Whole-bundle alternative to downloading sources one by one. While it is null,
     * cleanUnusedFiles does nothing, not even deletions.
     */
    private ResourceInfo zipResource;

    /**
     * Only creates the directory and empty collections; they stay empty until a fetchConfig
     * response is parsed.
     */
    public WebViewCacheManager()
    {
        ensureCacheDir();
        initCollections();
    }

    /**
     * 获得Etage信息和Last-modified信息
     * @return
     */
    private static String getSavedCacheHeader()
    {
        // Returns the stored etag;last-modified pair, or an empty string before any pair has been
        // saved.
        return SPHelperTemp.getInstance().getString(spKey, "");
    }

    /**
     * 判断文件是否缓存完整 文件存在并且大小一致 可以认为是完整的
     * @param filePath
     * @param size
     * @return
     */
    private boolean isCompleteFile(String filePath, int size)
    {
        // A missing file fails the first test, so getSize is read only for files that exist.
        return FILE.isExist(filePath) && FILE.getSize(filePath) == size ? true : false;
    }

    /**
     * 递归实现文件的下载，失败时换下一个域名重试
     * @param resource
     * @param index
     */
    private void downloadResource(final ResourceInfo resource, final int index)
    {
        // Ends the retry chain. With three domains, index runs 0, 1, 2 and the call with 3
        // returns. Entries without a url, without a file name or with a size that is not positive
        // are never fetched.
        if (index >= domains.size() || resource == null || resource.size <= 0 || TextUtils.isEmpty(resource.url) || TextUtils.isEmpty(resource.fileName))
        {
            return;
        }
        // The resolved target must lie inside the cache directory, so a fileName such as ../x is
        // not written.
        if (!isInCacheDir(getCachePath(resource.fileName)))
        {
            return;
        }

        final HttpRequest request = new HttpRequest();

        // 下载过程创建的是临时文件，在下载完成的时候才生成正式名称的文件
        final String tmpPath = getCachePath(resource.fileName) + tmpSuffix;
        request.setCallback(new HttpCallback()
        {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object obj)
            {
                switch (type)
                {
                // Event type 0 moves on to the next domain with the same resource.
                case 0:
                    downloadResource(resource, index + 1);
                    break;
                case 7:
                    // The tmp file is kept only if its length equals the configured size.
                    // Otherwise it is removed and the next domain is tried.
                    if (isCompleteFile(tmpPath, resource.size))
                    {
                        String dst = getCachePath(resource.fileName);
                        FILE.rename(tmpPath, dst);
                        // A zip is unpacked into the cache directory and is deleted only when
                        // unzip reports success. Unpacked files whose names are listed in sources
                        // survive the next cleanup.
                        if (resource.fileName.endsWith(".zip"))
                        {
                            ApkUtil zipUtil = new ApkUtil();
                            if (zipUtil.unzip(dst, PATH.getWebViewCacheDir(), true))
                            {
                                FILE.delete(dst);
                            }
                        }
                    } else
                    {
                        FILE.delete(tmpPath);
                        downloadResource(resource, index + 1);
                    }
                    break;
                }
            }
        });
        // The domain string is prefixed directly to resource.url, with no separator added between
        // them.
        String url = domains.get(index) + resource.url;
        request.download(url, tmpPath);
    }

    /**
     * 根据文件名得到文件在文件缓存中的路径
     */
    public static String getCachePath(String fileName)
    {
        // Joins the directory and the name by string concatenation; no separator is inserted.
        return PATH.getWebViewCacheDir() + fileName;
    }

    /**
     * Returns false when either path cannot be made canonical.
     */
    private static boolean isInCacheDir(String path)
    {
        try
        {
            String base = new File(PATH.getWebViewCacheDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve .. segments before the prefix test. The trailing separator
            // stops a sibling such as cache2 from matching cache.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e)
        {
            return false;
        }
    }

    private static String urlToFileName(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            try
            {
                URL myUrl = new URL(url);
                // A path of /a/b/c.css loses its leading slash and becomes a_b_c.css. The query
                // string is not part of getPath. Config fileName values must take this form for
                // getCachedResponse to find them. A malformed url yields an empty string.
                String fileName = myUrl.getPath().substring(1);
                return fileName.replace("/", "_");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 清理过期的文件并且预加载
     */
    private void cleanUnusedFiles()
    {
        // Needs parsed domains, parsed sources and a zip entry; otherwise the directory is left
        // untouched.
        if (domains.size() <= 0 || sources.size() <= 0 || zipResource == null)
        {
            return;
        }
        File parentDir = new File(PATH.getWebViewCacheDir());
        if (!parentDir.exists() || !parentDir.isDirectory())
        {
            return;
        }
        File[] files = parentDir.listFiles(new FilenameFilter()
        {

            @Override
            public boolean accept(File dir, String filename)
            {
                return true;
            }
        });

        if (files != null)
        {
            int length = files.length;
            for (int i = 0; i < length; i++)
            {
                String file = files[i].getName();
                // Names found in the config are marked as present, which means no download.
                // Anything else, including leftover .tmp files, is deleted.
                if (fileStates.containsKey(file))
                {
                    // 文件已存在，标记为不需要下载
                    fileStates.put(file, Boolean.FALSE);
                } else
                {
                    // sources当中不包含该文件，该文件应该删除
                    files[i].delete();
                }
            }
        }

        List<ResourceInfo> needDownloadList = new ArrayList<ResourceInfo>();
        int needSize = 0;
        boolean isDownloadZip = false;
        for (ResourceInfo info : sources)
        {
            // Only sources still marked TRUE, meaning they were not found on disk, count toward
            // the download.
            if (!fileStates.containsKey(info.fileName) || !fileStates.get(info.fileName))
            {
                continue;
            }
            needSize += info.size;
            // Example: a zip of size 100 and missing sources of 40, 30 and 50 give running totals
            // of 40, 70 and 120. At 120 the zip is chosen and the single-file list is dropped. An
            // exact tie also picks the zip because of >=.
            if (needSize >= zipResource.size)
            {
                // 当前已查找资源总数超过zip包的大小，此时直接使用zip包
                isDownloadZip = true;
                break;
            }
            needDownloadList.add(info);
        }

        if (isDownloadZip)
        {
            downloadResource(zipResource, 0);
            return;
        }
        for (int i = 0, size = needDownloadList.size(); i < size; i++)
        {
            // Each missing source starts its own chain at domain 0.
            downloadResource(needDownloadList.get(i), 0);
        }
    }

    private void parseConfig(String data)
    {
        // All parsed state is reset first, so a new config never mixes with the previous one.
        // Empty data leaves everything empty, and cleanUnusedFiles then returns early.
        domains.clear();
        sources.clear();
        fileStates.clear();
        zipResource = null;
        if (TextUtils.isEmpty(data))
        {
            return;
        }
        JSONArray array = null;
        JSONObject obj = null;
        try
        {
            obj = new JSONObject(data);

            array = obj.optJSONArray("domain");
            if (array != null && array.length() > 0)
            {
                for (int i = 0, size = array.length(); i < size; i++)
                {
                    if (!TextUtils.isEmpty(array.optString(i)))
                    {
                        domains.add(array.optString(i));
                    }
                    // Empty entries are skipped and do not count toward maxDomains, because the
                    // cap is checked against the list after each element.
                    if (domains.size() == maxDomains)
                    {
                        // 最多只允许配置maxDomains个域名
                        break;
                    }
                }
            }

            // A missing zip object leaves zipResource null, which turns off both cleanup and
            // downloads.
            JSONObject zipObj = obj.optJSONObject("zip");
            if (zipObj != null)
            {
                ResourceInfo info = new ResourceInfo();
                info.url = zipObj.optString("url");
                info.size = zipObj.optInt("size");
                info.fileName = zipObj.optString("fileName");
                zipResource = info;
            }

            array = obj.optJSONArray("source");
            if (array != null && array.length() > 0)
            {
                for (int i = 0, size = array.length(); i < size; i++)
                {
                    obj = array.optJSONObject(i);
                    if (obj != null)
                    {
                        ResourceInfo info = new ResourceInfo();
                        info.url = obj.optString("url");
                        info.size = obj.optInt("size");
                        info.fileName = obj.optString("fileName");
                        sources.add(info);
                        // Every accepted source starts as TRUE, meaning it must be downloaded,
                        // until cleanUnusedFiles finds it on disk.
                        fileStates.put(info.fileName, Boolean.TRUE);
                    }
                    // Null array entries are skipped, and the cap counts only sources that were
                    // added.
                    if (sources.size() == maxSources)
                    {
                        // 最多只允许配置maxSources个资源
                        break;
                    }
                }
            }
        } catch (Exception e)
        {
            // Entries added before a parse error are kept, so the valid part of a config is still
            // used.
            e.printStackTrace();
        }
    }

    /**
     * 如果请求是要访问css文件和js文件，则给出对应的缓存文件
     * @param url
     * @return
     */
    public static WebResourceResponse getCachedResponse(String url)
    {
        // Only urls that end exactly in .css or .js are served; a url with a query or fragment
        // after the extension returns null.
        if (!url.endsWith(".css") && !url.endsWith(".js"))
        {
            return null;
        }
        String filePath = getCachePath(urlToFileName(url));
        // Existence is the only check before serving; the size is not compared here.
        if (!FILE.isExist(filePath))
        {
            // 资源文件不存在
            return null;
        }

        WebResourceResponse response = null;
        try
        {
            String encode = "utf-8";
            // The content type follows the extension and the charset is fixed to utf-8. The open
            // stream is handed to the response.
            String type = url.endsWith(".css") ? "text/css" : "text/javascript";
            FileInputStream in = new FileInputStream(filePath);
            response = new WebResourceResponse(type, encode, in);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Stays null if opening the file fails.
        return response;
    }

    /**
     * 保存Etag信息和Last-modified信息
     * @param etag
     * @param lastModified
     */
    private static void saveCacheHeaders(String etag, String lastModified)
    {
        // Stored as etag;last-modified, which fetchConfig splits back into its two parts.
        String data = etag + separator + lastModified;
        if (!TextUtils.isEmpty(data))
        {
            SPHelperTemp.getInstance().setString(spKey, data);
        }
    }

    /**
     * 创建离线缓存目录
     */
    public void ensureCacheDir()
    {
        FILE.createDir(PATH.getWebViewCacheDir());
    }

    public void initCollections()
    {
        // Each collection is created only if it is absent, so repeated calls keep existing
        // contents.
        if (domains == null)
        {
            domains = new ArrayList<String>();
        }
        if (sources == null)
        {
            sources = new ArrayList<ResourceInfo>();
        }
        if (fileStates == null)
        {
            fileStates = new HashMap<String, Boolean>();
        }
    }

    /**
     * 开始检测服务器是否有新的文件需要下载，如果有就下载，本地不在新配置中的旧文件会被删除
     */
    public void fetchConfig()
    {
        HttpRequest request = new HttpRequest();

        String data = getSavedCacheHeader();
        // Holds the old values so the callback can compare the response headers against them.
        final String[] cacheHeaders = new String[] { "", "" };
        if (!TextUtils.isEmpty(data))
        {
            String[] values = data.split(separator);
            // The saved value must split into exactly two parts. String.split drops trailing empty
            // strings, so an empty last-modified leaves one part and no conditional headers are
            // sent.
            if (values != null && values.length == 2)
            {
                cacheHeaders[0] = values[0];
                cacheHeaders[1] = values[1];
                request.setHeader(ifNoneMatchHeader, cacheHeaders[0]);
                request.setHeader(ifModifiedSinceHeader, cacheHeaders[1]);
            }
        }
        request.setCallback(new HttpCallback()
        {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object obj)
            {
                switch (type)
                {
                // Event type 5 carries the config body as a String. It is parsed first, then
                // cleanup and downloads run on the new state.
                case 5:
                    parseConfig((String) obj);
                    cleanUnusedFiles();
                    break;
                case 10:
                    String etag = cacheHeaders[0];
                    String lastModified = cacheHeaders[1];
                    // Event type 10 carries the response headers, which are looked up under the
                    // lowercase keys etag and last-modified.
                    LinkedHashMap<String, String> headers = (LinkedHashMap<String, String>) obj;
                    boolean isChanged = false;
                    if (headers != null && headers.containsKey(etagKey) && !headers.get(etagKey).equals(etag))
                    {
                        etag = headers.get(etagKey);
                        isChanged = true;
                    }
                    if (headers != null && headers.containsKey(lastModifiedKey) && !headers.get(lastModifiedKey).equals(lastModified))
                    {
                        lastModified = headers.get(lastModifiedKey);
                        isChanged = true;
                    }
                    // The pair is saved only when at least one value differs from the old one.
                    if (isChanged)
                    {
                        saveCacheHeaders(etag, lastModified);
                    }
                    break;
                }
            }
        });
        String url = com.torbedor.iReader.app.URL.URL_WEBVIEW_CACHE;
        request.get(url);
    }

    /**
     * One downloadable entry from the config. size is compared with the downloaded file length,
     * and fileName is the entry's name inside the cache directory.
     */
    class ResourceInfo
    {
        public String url;

        public int size;

        public String fileName;

        public String checksum;
    }
}
