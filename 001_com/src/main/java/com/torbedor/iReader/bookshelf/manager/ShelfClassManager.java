/*
 * Keeps the bookshelf class list and the set of selected classes. The class list is stored as a
 * JSON array string in the general config: getClassListFromConfig parses it into ShelfClassItem
 * objects, and saveClassList writes a list back. Selection lives in the single instance's
 * LinkedHashMap from class name to 1 and changes through setActive and removeActive; setActive
 * also passes the selected count to ShelfClassCounter. Most of the methods that read or change the
 * map are synchronized on the instance.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.ShelfClassItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.ShelfClassCounter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 系统分类及文件夹的管理类
 */
public final class ShelfClassManager {

    public static final byte TYPE_NONE = 0; // 未知类型
    /**
     * TYPE_DEFAULT and TYPE_BOOK share the value 1, so a stored 1 cannot tell them apart.
     */
    public static final byte TYPE_DEFAULT = 1; // 默认为书籍与推荐
    public static final byte TYPE_BOOK = 1; // 书籍分类
    public static final byte TYPE_CATEGORY = 2; // 推荐分类
    public static final byte TYPE_FOLDER = 3; // 文件夹

    private static ShelfClassManager instance;
    /**
     * Insertion order is kept, so class names come back in selection order; setActive removes and
     * re-adds a name, which moves a re-selected name to the end.
     */
    private LinkedHashMap<String, Integer> activeClasses = new LinkedHashMap<String, Integer>();

    private ShelfClassManager() {
    }

    public static ShelfClassManager getInstance() {
        // Creation happens under the class lock, so concurrent first calls get one instance.
        synchronized (ShelfClassManager.class) {
            if (instance == null) {
                instance = new ShelfClassManager();
                return instance;
            }
            return instance;
        }
    }

    public synchronized void clear() {
        if (activeClasses == null) {
            return;
        }
        activeClasses.clear();
    }

    /**
     * 当前分类是否已被选择
     */
    public synchronized int getStatus(String className) {
        // Classes missing from the map report 2; setActive only ever stores the value 1, so the
        // result is 1 or 2.
        if (!activeClasses.containsKey(className)) {
            return 2;
        }
        return activeClasses.get(className);
    }

    /**
     * 从配置文件中获取分类列表
     */
    public List<ShelfClassItem> getClassListFromConfig() {
        // mBookShlefClassList is read as a JSON array of objects with className and classType.
        String jString = ConfigMgr.getInstance().getGeneralConfig().mBookShlefClassList;
        List<ShelfClassItem> classList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jString);
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                ShelfClassItem classBean = new ShelfClassItem();
                JSONObject object = (JSONObject) jsonArray.get(i);
                // getString throws on a missing key and parseByte on a non-number; the catch then
                // returns the items parsed before the bad entry.
                classBean.className = object.getString(JsonKeys.KEY_CLASS_NAME);
                classBean.classType = Byte.parseByte(object.getString(JsonKeys.KEY_CLASS_TYPE));
                // classId is the name's hashCode, so two items with the same name share an id.
                classBean.classId = classBean.className.hashCode();
                classList.add(classBean);
            }

        } catch (Exception e) {
        }
        return classList;
    }

    /**
     * 是否存在被选中的
     */
    public synchronized boolean hasActiveClasses() {
        return activeClasses.size() > 0;
    }

    /**
     * 获取需要同步的分类
     */
    public Set<String> getClassNames() {
        // Returns null rather than an empty set when nothing is selected; otherwise it returns the
        // map's key set, a live view rather than a copy.
        if (activeClasses.isEmpty()) {
            return null;
        }
        return activeClasses.keySet();
    }

    /**
     * 设置分类是否被选择
     */
    public synchronized void setActive(String className, Integer canSync) {
        // Removing first leaves no old entry behind. canSync is unboxed in the comparison, so it
        // must not be null, and any value other than 1 leaves the class deselected.
        if (activeClasses.containsKey(className)) {
            activeClasses.remove(className);
        }
        if (canSync == 1) {
            activeClasses.put(className, canSync);
        }
        ShelfClassCounter cacher = ShelfClassCounter.getInstance();
        // ShelfClassCounter receives the map size after each change made through this method.
        cacher.setCount(activeClasses.size());
    }

    /**
     * 删除某个分类
     */
    public synchronized void removeActive(String className) {
        if (activeClasses.containsKey(className)) {
            activeClasses.remove(className);
        }
    }

    /**
     * 分类管理保存分类列表
     */
    public void saveClassList(List<ShelfClassItem> classList) {
        // A null list is saved as an empty array, which replaces the stored list.
        int size = classList == null ? 0 : classList.size();
        JSONArray jsonArray = new JSONArray();
        try {
            ShelfClassItem classBean = null;
            for (int i = 0; i < size; i++) {
                classBean = classList.get(i);
                // Items with empty names are dropped, so they disappear from the config after
                // saving.
                if (!TextUtils.isEmpty(classBean.className)) {
                    JSONObject object = new JSONObject();
                    object.put(JsonKeys.KEY_CLASS_NAME, classBean.className);
                    object.put(JsonKeys.KEY_CLASS_TYPE, classBean.classType);
                    jsonArray.put(object);
                }
            }
        } catch (Exception e) {
        }
        ConfigMgr.getInstance().getGeneralConfig().changeBookShelfClassList(jsonArray.toString());
    }

    public synchronized int getActiveCount() {
        return activeClasses.size();
    }

    /**
     * Key names shared by parsing and saving, so both use the same JSON fields.
     */
    class JsonKeys {

        static final String KEY_CLASS_NAME = "className";
        static final String KEY_CLASS_TYPE = "classType";
    }
}
