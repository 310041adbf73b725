/*
 * Pairs a string id with a task controller; TaskManager stores the entry under that id.
 */
package task;

public class TaskEntry {

    String id;

    TaskController task;


    public TaskEntry(String id, TaskController task) {
        this.id = id;
        this.task = task;
    }

    public TaskController getTask() {
        return task;
    }


    public String getId() {
        return id;
    }
}
