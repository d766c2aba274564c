/*
 * Compares models on one scale: the unchecked-task count of a root list or category, and 0 or 1
 * for a task.
 */
package pl.ixtero.comparators;

import java.util.Comparator;

import pl.ixtero.models.ListCategoryItemModel;
import pl.ixtero.models.ListItemModel;
import pl.ixtero.models.TaskItemModel;

/**
 * Sorts by the number of unchecked tasks, fewest first: the most done root lists or categories
 * come first, and checked tasks before unchecked ones.
 */
public class ListComparatorCounterAsc implements Comparator<Object> {

    @Override
    public int compare(Object first, Object second) {
        // Integer.compare returns 0 for equal counts, so a stable sort keeps ties in their earlier
        // order.
        return Integer.compare(counter(first), counter(second));
    }

    static int counter(Object model) {
        if (model instanceof ListItemModel) {
            return ((ListItemModel) model).getCounter();
        } else if (model instanceof ListCategoryItemModel) {
            return ((ListCategoryItemModel) model).getCounter();
        }
        // A checked task counts as 0 unchecked, an unchecked one as 1.
        return ((TaskItemModel) model).isChecked() ? 0 : 1;
    }
}
