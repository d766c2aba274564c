/*
 * Row model of one root list. The id and icon are fixed at construction, while the title and both
 * counts can change. The counter is what the launcher row shows and what the count sorts compare.
 */
package pl.ixtero.models;

/**
 * A root list: its counter is the number of unchecked tasks, of totalTasks in all.
 */
public class ListItemModel {

    private String id;
    private String title;
    private int icon;
    private int counter;
    private int totalTasks;

    /**
     * The argument order is icon, then counter, the reverse of ListCategoryItemModel's
     * constructor.
     */
    public ListItemModel(String id, String title, int icon, int counter, int totalTasks) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.counter = counter;
        this.totalTasks = totalTasks;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getTotalTasks() {
        return totalTasks;
    }

    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }

    /**
     * No root list is a group header.
     */
    public boolean isGroupHeader() {
        return false;
    }
}
