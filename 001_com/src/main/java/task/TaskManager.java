/*
 * Process-wide registry of task entries keyed by id, created lazily through a double-checked
 * singleton. The LinkedHashMap keeps registration order. Register and unregister are synchronized,
 * but get is not.
 */
package task;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskManager {


    private static TaskManager instance;

    private Map<String, TaskEntry> tasks;


    private TaskManager() {
        initTasks();
    }


    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    private void initTasks(){
        if(tasks==null){
            tasks = new LinkedHashMap<String, TaskEntry>();
        }
    }


    public synchronized void register(TaskEntry task) {
        // An id that is already present replaces the earlier entry and keeps its original
        // position.
        tasks.put(task.getId(), task);
    }


    public synchronized void onTaskDone(String key) {

    }


    public TaskEntry get(String key) {
        // Returns null for an id that is not registered.
        return tasks.get(key);

    }


    public synchronized void unregister(String key) {
        tasks.remove(key);

    }


}
