/*
 * Keeps, for each download URL, a list of weakly held MhIDownloadListener objects and forwards
 * download lifecycle events to each listener that is still reachable. addListener creates a URL's
 * list on first use, refuses a listener already present by identity, and prunes references whose
 * target was collected. removeListener drops one listener and prunes cleared references found
 * before it. Each dispatch method looks up the list by the exact URL string, skips cleared
 * references, calls one callback per live listener, and swallows any exception, so a listener that
 * throws ends delivery to the listeners after it in that loop.
 */
package com.galtedor.adsdk.download;

import android.text.TextUtils;

import com.galtedor.adsdk.base.AdDownloadInfo;
import com.galtedor.adsdk.comm.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadListenerRegistry {
    /**
     * Keyed by the exact URL string given to addListener. Lists are created only in addListener
     * and are never taken out of the map by this class, so a URL whose listeners were all removed
     * keeps an empty list here.
     */
    private HashMap<String, CopyOnWriteArrayList<WeakReference<MhIDownloadListener>>> listenersByUrl =
            new HashMap<>();

    /**
     * Tells every live listener for this URL that the download finished, passing an empty string
     * where the other callbacks pass a package name.
     */
    public void dispatchDownloadFinished(String downloadUrl) {
        // The try wraps the whole loop, so an exception thrown by one listener stops the callbacks
        // for all listeners after it and is not reported.
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            // A URL that was never registered, including null or empty, yields no list, so the
            // call does nothing.
            if (observers != null && observers.size() > 0) {
                // The CopyOnWriteArrayList iterator walks a snapshot, so a listener that adds or
                // removes listeners from inside its callback does not change which listeners this
                // loop visits.
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        // A null target means the listener was garbage collected. The entry is
                        // skipped here but stays in the list until addListener or removeListener
                        // prunes it.
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~sendDownloadFinished~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onDownloadFinished(downloadUrl, "");
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Forwards the click to each live listener with downLoadTime unchanged. The loop follows the
     * same lookup, skip and swallow rules as dispatchDownloadFinished.
     */
    public void dispatchClickDownload(String downloadUrl, int downLoadTime) {
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            if (observers != null && observers.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~onClickDownload~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onClickDownload(downloadUrl, downLoadTime);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Passes progress through unchanged, with an empty string as the second argument, like
     * dispatchDownloadFinished.
     */
    public void dispatchProgressUpdate(String downloadUrl, int progress) {
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            if (observers != null && observers.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~sendProgressUpdate~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onProgressUpdate(downloadUrl, "", progress);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Forwards pkgName as given to onCancel. The same per-URL lookup and skipping of collected
     * listeners apply.
     */
    public void dispatchDownloadCancel(String downloadUrl, String pkgName) {
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            if (observers != null && observers.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~sendDownloadCancel~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onCancel(downloadUrl, pkgName);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Forwards pkgName as given to onInstalled. Only listeners registered under this exact URL
     * string are called.
     */
    public void dispatchDownloadInstalled(String downloadUrl, String pkgName) {
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            if (observers != null && observers.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~sendDownloadInstalled~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onInstalled(downloadUrl, pkgName);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Forwards pkgName as given to onStop. Any exception ends the loop silently.
     */
    public void dispatchDownloadStop(String downloadUrl, String pkgName) {
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            if (observers != null && observers.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~sendDownloadStop~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onStop(downloadUrl, pkgName);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Forwards pkgName as given to onDownloadStart to each live listener for the URL.
     */
    public void dispatchDownloadStart(String downloadUrl, String pkgName) {
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            if (observers != null && observers.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~sendDownloadStart~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onDownloadStart(downloadUrl, pkgName);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Passes all four values through unchanged, including downloadInfo, which is handed on as
     * received, even when null.
     */
    public void dispatchDownloadTrace(
            String downloadUrl, String pkgName, int downLoadTime, AdDownloadInfo downloadInfo) {
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            if (observers != null && observers.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~sendDownloadTrace~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onDownloadTrace(downloadUrl, pkgName, downLoadTime, downloadInfo);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Same fan-out as dispatchDownloadTrace, but it calls onHasBeenDownloadFinish with the same
     * four arguments.
     */
    public void dispatchHasBeenDownloadFinish(
            String downloadUrl, String pkgName, int downLoadTime, AdDownloadInfo downloadInfo) {
        try {
            String tag = "DownloadObserver";
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observers =
                    listenersByUrl.get(downloadUrl);
            if (observers != null && observers.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : observers) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            LogUtil.info(
                                    tag, "~~~~~~~~~~~onHasBeenDownloadFinish~~~~~~~~~~~" + downloadUrl + "     itemValue=" + itemValue);
                            itemValue.onHasBeenDownloadFinish(
                                    downloadUrl, pkgName, downLoadTime, downloadInfo);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Registers a listener for one URL. Listeners are held only weakly, so the caller must keep
     * its own strong reference or the listener may be collected and silently stop getting events.
     */
    public void addListener(String downloadUrl, MhIDownloadListener observer) {
        try {
            // An empty or null URL, or a null listener, is ignored without any message.
            if (!TextUtils.isEmpty(downloadUrl) && observer != null) {
                String tag = "DownloadObserver";
                CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observerList =
                        listenersByUrl.get(downloadUrl);
                // The list is created lazily and stored before use, so later calls for this URL
                // find the same list.
                if (observerList == null) {
                    observerList = new CopyOnWriteArrayList<WeakReference<MhIDownloadListener>>();
                    listenersByUrl.put(downloadUrl, observerList);
                }
                WeakReference<MhIDownloadListener> weakObserver = new WeakReference<MhIDownloadListener>(observer);
                // When the list is empty there is nothing to compare or prune, so the new
                // reference is appended and the method returns.
                if (observerList.size() < 1) {
                    LogUtil.info(
                            tag, "add-----------------------------第一个-------" + downloadUrl + "     observer=" + observer);
                    observerList.add(weakObserver);
                    return;
                }
                ArrayList<WeakReference<MhIDownloadListener>> needRemove =
                        new ArrayList<WeakReference<MhIDownloadListener>>(4);
                // Duplicates are found by identity (==), not equals. Example: the list is [A,
                // cleared, B]. Adding B returns early at the match and leaves the cleared entry.
                // Adding C puts the cleared entry in needRemove, appends C, and then removes the
                // cleared entry, which leaves [A, B, C].
                for (WeakReference<MhIDownloadListener> item : observerList) {

                    if (item.get() == null) {
                        needRemove.add(item);
                        LogUtil.warn(
                                tag, "add-----garbage need to recyle  ulr=" + downloadUrl + "     item=" + item);
                    } else {
                        // item.get() is read again here. If the target was collected between the
                        // two reads, this compares null with a non-null observer and simply fails.
                        if (item.get() == observer) {
                            LogUtil.warn(
                                    tag, "add------------find------------not need register" + downloadUrl + "     observer=" + observer);
                            // Returning here skips the pruning step, so cleared references found
                            // earlier in this scan stay in the list.
                            return;
                        }
                    }
                }

                LogUtil.info(
                        tag, "add------------------------register------------" + downloadUrl + "     observer=" + observer);
                // The new reference goes on the end before pruning. Pruning removes only the
                // collected entries, so the order of the live listeners is kept.
                observerList.add(weakObserver);
                if (needRemove.size() > 0) {
                    LogUtil.warn(tag, "add##########clear garbage");
                    for (WeakReference<MhIDownloadListener> item : needRemove) {
                        // remove matches by reference identity, because WeakReference does not
                        // override equals, so only the exact cleared entries collected above are
                        // deleted.
                        observerList.remove(item);
                        LogUtil.warn(
                                tag, "add##########delete garbage  ulr=" + downloadUrl + "     item=" + item);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Unregisters one listener by identity and also prunes collected references met along the way.
     * Empty or null arguments, or an unknown URL, do nothing.
     */
    public void removeListener(String downloadUrl, MhIDownloadListener observer) {

        try {
            if (!TextUtils.isEmpty(downloadUrl) && observer != null) {
                String tag = "DownloadObserver";
                CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> observerList =
                        listenersByUrl.get(downloadUrl);
                if (observerList != null && observerList.size() > 0) {
                    ArrayList<WeakReference<MhIDownloadListener>> needRemove =
                            new ArrayList<WeakReference<MhIDownloadListener>>(4);
                    WeakReference<MhIDownloadListener> realRemove = null;
                    // The scan stops at the first match, so cleared references after the matched
                    // listener are not pruned by this call. addListener refuses duplicates, so one
                    // match is expected.
                    for (WeakReference<MhIDownloadListener> item : observerList) {
                        if (item.get() == null) {
                            LogUtil.warn(
                                    tag, "remove*****garbage need to recyle  ulr=" + downloadUrl + "     item=" + item);
                            needRemove.add(item);
                        } else {
                            if (item.get() == observer) {
                                realRemove = item;
                                break;
                            }
                        }
                    }
                    // When the listener is not in the list, realRemove stays null and nothing live
                    // is removed. Cleared entries seen during the scan are still pruned below.
                    if (realRemove != null) {
                        LogUtil.warn(
                                tag, "remove*****success**********  ulr=" + downloadUrl + "     observer=" + observer);
                        // The list may become empty here, but it stays in listenersByUrl, so later
                        // dispatches for this URL find an empty list and do nothing.
                        observerList.remove(realRemove);
                    }

                    if (needRemove.size() > 0) {
                        LogUtil.warn(tag, "remove##########clear garbage");
                        // Cleared entries are removed after the matched listener, and each remove
                        // on the CopyOnWriteArrayList copies the backing array.
                        for (WeakReference<MhIDownloadListener> item : needRemove) {
                            observerList.remove(item);
                            LogUtil.warn(
                                    tag, "remove##########delete garbage  ulr=" + downloadUrl + "     item=" + item);
                        }
                    }

                }
            }

        } catch (Exception ignored) {

        }
    }
}
