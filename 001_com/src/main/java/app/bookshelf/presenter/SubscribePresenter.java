/*
 * Drives a paged list of subscribed bookshelf entries and the per-book and all-books update
 * reminders for its fragment. refresh and loadFirstPage replace the cached page data, and
 * loadNextPage appends the next page to it; the bulk reminder calls rewrite remindStatus in place
 * on that same cached data and redisplay it. When notification permission is off, setReminder
 * shows a shared dialog, and if the user goes to settings the request is parked in the pending
 * fields. onResume then retries the parked request or redraws the list. Every callback checks that
 * the view is still attached before touching it.
 */
package app.bookshelf.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import app.bookshelf.SubscribeFetcher;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.item.BookShelfPage;
import com.torbedor.iReader.bookshelf.item.BookshelfEntry;
import com.torbedor.iReader.bookshelf.ui.SubscribeListFragment;
import com.torbedor.iReader.bookshelf.ui.view.AlbumAdapter;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SubscribePresenter extends FragmentPresenter<SubscribeListFragment> {

    private SubscribeFetcher repo = new SubscribeFetcher();
    /**
     * List type read from the fragment arguments in onCreate; it picks the empty-list text and is
     * passed to every page fetch.
     */
    private int type;
    /**
     * Set by markNeedRefresh and consumed by the next onResume, which scrolls to the top and
     * reloads.
     */
    private boolean needRefresh;
    /**
     * A reminder request parked while the user is sent to notification settings; onResume consumes
     * the three pending fields together.
     */
    private boolean pendingReminder;
    private BookshelfEntry pendingItem;
    private SubscribeFetcher.FullCallback<Integer> pendingCallback;

    /**
     * All pages loaded so far, merged into one object; it stays null until the first page loads.
     */
    private BookShelfPage pageData;

    //静态本地变量，防止多次多页面多次点击时多次显示弹框
    private static Dialog notificationDialog;

    public SubscribePresenter(SubscribeListFragment listFrg) {
        super(listFrg);
    }

    private void showNotificationDialog(Runnable onSettingToNavigate) {

        // The dialog is shared through a static field, so a second request from any presenter
        // returns here while one is still on screen.
        if (notificationDialog != null && notificationDialog.isShowing()) {
            return;
        }

        final Activity act = getActivity();
        if (act == null) {
            return;
        }

        AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(act);
        AlbumAdapter listContainer = new AlbumAdapter(act);
        final AlertDialog dialog;
        listContainer.setListener(new AlbumAdapter.Listener() {
            @Override
            public void onConfirm() {
                // Confirming sends the user to notification settings and then runs
                // onSettingToNavigate, which is what parks the request.
                if (notificationDialog != null && notificationDialog.isShowing()) {
                    notificationDialog.dismiss();
                }

                final Activity ctx = getActivity();
                if (ctx == null) {
                    return;
                }
                MineRely.gotoNotificationSet(ctx);
                if (onSettingToNavigate != null) {
                    onSettingToNavigate.run();
                }
            }

            @Override
            public void onCancel() {
                if (notificationDialog != null && notificationDialog.isShowing()) {
                    notificationDialog.dismiss();
                }
                if (isViewAttached()) {
                    getView().notifyDataSetChanged();
                }
            }
        });

        builder.setView(listContainer);
        dialog = builder.create();
        dialog.setContentView(listContainer);

        // Tapping outside does nothing, but the back key still cancels and triggers the cancel
        // listener, which redraws the list.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (isViewAttached()) {
                    getView().notifyDataSetChanged();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the static field on dismiss lets the next request show a new dialog.
                notificationDialog = null;
            }
        });
        dialog.show();
        notificationDialog = dialog;

        Window window = dialog.getWindow();
        if (window != null) {
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // The dialog is 80% of the display width; for example, a 1080-pixel display gives 864.
            params.width = (int) (PluginRely.getDisplayWidth() * 0.8f);
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.45f;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    // 首屏刷新入口，可选触发动画并加载首页
    public void refresh(boolean smoothScroll) {
        if (!isViewAttached()) {
            return;
        }
        if (smoothScroll) {
            // autoRefresh only runs the view's refresh animation; the data load below happens
            // either way.
            getView().autoRefresh();
        }
        loadFirstPage();
    }

    public void loadMore() {
        if (!isViewAttached()) {
            return;
        }
        loadNextPage();
    }

    public void reload() {
        if (!isViewAttached()) {
            return;
        }
        refresh(true);
    }

    public String getEmptyTip() {
        // Type 0 gets the first message and any other type the second.
        return type == 0 ? "目前暂无追更书籍哟~" : "书架中暂无连载书籍呦~";
    }

    public void loadNextPage() {
        // pageData is set only after the first page loads, so before then the load ends as failed;
        // the next page number is the last loaded page plus one.
        if (pageData == null) {
            if (isViewAttached()) {
                getView().onLoadComplete(true);
            }
            return;
        }
        // Example: after page 3, page 4 is fetched; on success the cached page number becomes the
        // returned one and its entries are appended before the whole list is redisplayed.
        repo.fetchPage(type, pageData.getPage() + 1, new SubscribeFetcher.BookListCallback<BookShelfPage>() {
            @Override
            public void onSuccess(BookShelfPage one) {
                if (!isViewAttached()) {
                    return;
                }
                pageData.setPage(one.getPage());
                pageData.getList().addAll(one.getList());
                getView().onDataLoaded(pageData, true, false);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onLoadComplete(true);
            }
        });
    }

    public void loadFirstPage() {
        // Always page 1, and it fetches even when the view is detached. On success the cached data
        // is replaced, and only after the view has been given it; on failure the old cache is
        // kept.
        repo.fetchPage(type, 1, new SubscribeFetcher.BookListCallback<BookShelfPage>() {
            @Override
            public void onSuccess(BookShelfPage data) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onDataLoaded(data, false, false);
                pageData = data;
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onLoadComplete(false);
            }
        });
    }

    public void retryFirstPage() {
        if (!isViewAttached()) {
            return;
        }
        loadFirstPage();
    }

    public void retryNextPage() {
        if (!isViewAttached()) {
            return;
        }
        loadNextPage();
    }

    public void markNeedRefresh() {
        needRefresh = true;
    }

    /**
     * Entries with remindStatus 1 are already on and are ignored. Without notification
     * permission, the request is parked until onResume, and only if the user goes on to settings.
     */
    public void setReminder(BookshelfEntry item, SubscribeFetcher.FullCallback<Integer> callback) {
        if (item == null) {
            return;
        }
        if (item.remindStatus == 1) {
            return;
        }

        // The runnable runs only if the user confirms the dialog, so cancelling it leaves no
        // request parked.
        if (!MineRely.isNotificationEnabled(getActivity())) {
            showNotificationDialog(new Runnable() {
                @Override
                public void run() {
                    pendingReminder = true;
                    pendingItem = item;
                    pendingCallback = callback;
                }
            });
        } else {
            // Both callback paths are forwarded to the caller, and a success also tells the view
            // to notify its type listener.
            repo.subscribe(item.getBookId(), new SubscribeFetcher.FullCallback<Integer>() {
                @Override
                public void onResult(Integer result, int code, String msg) {
                    if (callback != null) {
                        callback.onResult(result, code, msg);
                    }
                }

                @Override
                public void onSuccess(Integer result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    if (isViewAttached()) {
                        mView.notifyTypeListener();
                    }
                }
            });
        }

        // 神策：更新提醒（开启）
        try {
            JSONObject data = new JSONObject();
            data.put("item_id", String.valueOf(item.getBookId()));
            data.put("switch_status", "on");
            data.put("item_type", "book");
            data.put("reminder_entrance", "书架更新订阅列表");
            SensorsDataHelper.trackWithPageCheck("update_reminder", data);
        } catch (Exception e) {
        }
    }

    public Activity getActivity() {
        if (isViewAttached()) {
            return getView().getActivity();
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void enableAllReminders() {
        repo.subscribeAll(new SubscribeFetcher.FullCallback<List<String>>() {
            @Override
            public void onResult(List<String> result, int code, String msg) {
                // onResult is answered only with the failure toast.
                PluginRely.showToast("开启全部失败");
            }

            @Override
            public void onSuccess(List<String> result) {
                if (pageData != null && pageData.getList() != null) {
                    Iterator<BookshelfEntry> iterator = pageData.getList().iterator();
                    while (iterator.hasNext()) {
                        // Every loaded entry is marked 1, the same value setReminder treats as
                        // already on, and the total page count is set to the last loaded page.
                        iterator.next().remindStatus = 1;
                    }
                    pageData.setTotalPages(pageData.getPage());
                }

                if (isViewAttached() && pageData != null) {
                    // The third flag is true only on these bulk reminder paths.
                    getView().onDataLoaded(pageData, false, true);
                }
            }
        });
    }

    /**
     * Only entries whose remindStatus is 1 can be cancelled; any other value is ignored.
     */
    public void cancelReminder(BookshelfEntry item, SubscribeFetcher.FullCallback<Integer> callback) {
        if (item == null) {
            return;
        }

        if (item.remindStatus != 1) {
            return;
        }

        repo.unsubscribe(item.getBookId(), new SubscribeFetcher.FullCallback<Integer>() {
            @Override
            public void onResult(Integer result, int code, String msg) {
                if (callback != null) {
                    callback.onResult(result, code, msg);
                }
            }

            @Override
            public void onSuccess(Integer result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                if (isViewAttached()) {
                    mView.notifyTypeListener();
                }
            }
        });

        // 神策：采集“更新提醒”（取消）
        try {
            JSONObject data = new JSONObject();
            data.put("item_id", String.valueOf(item.getBookId()));
            data.put("switch_status", "off");
            data.put("item_type", "book");
            data.put("reminder_entrance", "书架更新订阅列表");
            SensorsDataHelper.trackWithPageCheck("update_reminder", data);
        } catch (Exception e) {
            // ignore analytics errors
        }
    }

    public void disableAllReminders() {
        repo.unsubscribeAll(new SubscribeFetcher.BookListCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (pageData != null && pageData.getList() != null) {
                    Iterator<BookshelfEntry> iterator = pageData.getList().iterator();
                    while (iterator.hasNext()) {
                        // Every loaded entry gets 2, which cancelReminder will then ignore because
                        // it acts only on 1.
                        iterator.next().remindStatus = 2;
                    }
                    pageData.setTotalPages(pageData.getPage());
                }

                if (isViewAttached() && pageData != null) {
                    getView().onDataLoaded(pageData, false, true);
                }
            }


            @Override
            public void onFail(int code, String msg) {
                PluginRely.showToast("取消全部失败");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, and without arguments type also stays 0.
            type = bundle.getInt("type");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            // A pending refresh drops any parked reminder, so it is not retried on this resume.
            pendingReminder = false;
            if (isViewAttached()) {
                getView().getRecyclerView().scrollToPosition(0);
            }
            refresh(true);
        }

        if (pendingReminder) {
            pendingReminder = false;
            // Back from settings: if permission is now on, setReminder runs again and this time
            // subscribes, logging another event; otherwise the list is redrawn.
            if (MineRely.isNotificationEnabled(getActivity()) && pendingItem != null) {
                setReminder(pendingItem, pendingCallback);
            } else if (isViewAttached()) {
                getView().notifyDataSetChanged();
            }
        }
        // Cleared on every resume, so a parked request lasts for at most one return to the screen.
        pendingItem = null;
        pendingCallback = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The first load, with its animation, happens once the fragment's view exists.
        refresh(true);
    }
}
