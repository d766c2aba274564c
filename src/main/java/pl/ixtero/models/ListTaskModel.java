/*
 * Holds a category's tasks under the category's id. Its equals also accepts a
 * ListCategoryItemModel with the same id.
 */
package pl.ixtero.models;

import java.util.ArrayList;

/**
 * The tasks of one category, kept under the category's id. It equals the category item of that
 * id, so a list of category items can be asked whether it holds a task list, and where.
 */
public class ListTaskModel {

    private String id;
    private ArrayList<TaskItemModel> taskItems;

    public ListTaskModel(String id, ArrayList<TaskItemModel> taskItems) {
        this.id = id;
        this.taskItems = taskItems;
    }

    public String getId() {
        return id;
    }

    public ArrayList<TaskItemModel> getTaskItems() {
        return taskItems;
    }

    @Override
    public boolean equals(Object other) {
        // Holds only when this object is the one asked. ArrayList.indexOf and contains call the
        // argument's equals, so passing a ListTaskModel to them finds the category item with the
        // same id.
        if (other instanceof ListCategoryItemModel) {
            return id.equals(((ListCategoryItemModel) other).getId());
        }
        return other instanceof ListTaskModel && id.equals(((ListTaskModel) other).getId());
    }

    @Override
    public int hashCode() {
        // Based on id alone, like equals, so the id must not be null for either method.
        return id.hashCode();
    }
}
