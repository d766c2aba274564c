/*
 * Orders root lists, categories or tasks by their titles with a Polish collator. title() picks the
 * getter by type and treats any other object as a task.
 */
package pl.ixtero.comparators;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import pl.ixtero.models.ListCategoryItemModel;
import pl.ixtero.models.ListItemModel;
import pl.ixtero.models.TaskItemModel;

/**
 * Sorts root lists, categories or tasks by title, A to Z in Polish order ("Ł" after "L").
 */
public class ListComparatorAsc implements Comparator<Object> {

    /**
     * Created once per comparator and reused on every compare. The tests expect "Łazienka" to sort
     * between "Instrukcja" and "Przeprowadzka".
     */
    private final Collator collator = Collator.getInstance(new Locale("pl", "PL"));

    @Override
    public int compare(Object first, Object second) {
        return collator.compare(title(first), title(second));
    }

    static String title(Object model) {
        if (model instanceof ListItemModel) {
            return ((ListItemModel) model).getTitle();
        } else if (model instanceof ListCategoryItemModel) {
            return ((ListCategoryItemModel) model).getTitle();
        }
        // Any object that is neither a root list nor a category is cast to TaskItemModel, so
        // another type throws ClassCastException.
        return ((TaskItemModel) model).getTitle();
    }
}
