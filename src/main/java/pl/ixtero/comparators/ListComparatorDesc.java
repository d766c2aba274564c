/*
 * Swaps the arguments of the Polish title comparison, so the same collator orders Z to A.
 */
package pl.ixtero.comparators;

/**
 * Sorts root lists, categories or tasks by title, Z to A in Polish order.
 */
public class ListComparatorDesc extends ListComparatorAsc {

    @Override
    public int compare(Object first, Object second) {
        return super.compare(second, first);
    }
}
