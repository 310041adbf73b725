package tracking;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Behaviour events of the batch download pages (selection, download manager, download detail):
 * what was shown and what was tapped, with the book and its kind (28 comics, 26/27 audio).
 */
public final class BookActionTracker {

    private static final String PAGE_SELECTIONS = "selections";
    private static final String PAGE_DOWNLOAD = "download_manager";
    private static final String PAGE_DETAIL = "download_detail";

    private BookActionTracker() {
    }

    private static String bookType(int type) {
        // Every type other than 28 counts as "voice": 26, 27 and any other value.
        return type == 28 ? "cartoon" : "voice";
    }

    private static void click(String page, String pageKey, String resType, String bookType, String resId, String resName) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", page);
        // A null page key is sent as "", so the field is always present.
        map.put("page_key", pageKey == null ? "" : pageKey);
        map.put("cli_res_type", resType);
        map.put("book_type", bookType);
        // The resource id and name are added only when they are given.
        if (resId != null) {
            map.put("cli_res_id", resId);
        }
        if (resName != null) {
            map.put("cli_res_name", resName);
        }
        BEvent.clickEvent(map, true, null);
    }

    private static void show(String page, String pageKey, String bookType) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", page);
        map.put("page_key", pageKey == null ? "" : pageKey);
        map.put("book_type", bookType);
        BEvent.showEvent(map, true, null);
    }

    public static void onShowSelections(int type, int bookId) {
        show(PAGE_SELECTIONS, String.valueOf(bookId), bookType(type));
    }

    /**
     * Always "cartoon", whatever the book's type.
     */
    public static void onShowCartoonSelections(int bookId) {
        show(PAGE_SELECTIONS, String.valueOf(bookId), "cartoon");
    }

    public static void onBuyAndDownload(int type, int bookId) {
        click(PAGE_SELECTIONS, String.valueOf(bookId), "buy_download", bookType(type), null, null);
    }

    public static void onJumpDownload(int type, int bookId) {
        click(PAGE_SELECTIONS, String.valueOf(bookId), "download_manager", bookType(type), null, null);
    }

    /**
     * The book id goes both as the page key and as the clicked resource id.
     */
    public static void trackDetail(int type, String bookId, String title) {
        click(PAGE_DOWNLOAD, bookId, "book", bookType(type), bookId, title);
    }

    public static void trackCartoonBook(String bookId) {
        show(PAGE_DETAIL, bookId, "cartoon");
    }

    public static void trackManageClick(String bookId) {
        click(PAGE_DETAIL, bookId, "manage", "cartoon", null, null);
    }

    /**
     * Sends the same event as onCartoonPaintDelete.
     */
    public static void trackDeleteClick(String bookId) {
        click(PAGE_DETAIL, bookId, "delete", "cartoon", null, null);
    }

    public static void onCartoonOpen(String cartoonId, String cartoonName) {
        click(PAGE_DOWNLOAD, cartoonId, "book", "cartoon", cartoonId, cartoonName);
    }

    /**
     * No page key here, so it goes as "".
     */
    public static void onCartoonDelete() {
        click(PAGE_DOWNLOAD, null, "delete", "cartoon", null, null);
    }

    public static void onCartoonPaintOpen(String cartoonId, int paintId) {
        // The chapter id is sent as the clicked resource id.
        click(PAGE_DETAIL, cartoonId, "chapter", "cartoon", String.valueOf(paintId), null);
    }

    public static void onCartoonPaintDelete(String cartoonId) {
        click(PAGE_DETAIL, cartoonId, "delete", "cartoon", null, null);
    }
}
