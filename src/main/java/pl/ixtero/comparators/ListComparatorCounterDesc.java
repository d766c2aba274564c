/*
 * Swaps the arguments of the ascending count comparison. Equal counts still compare as 0, so ties
 * keep their order.
 */
package pl.ixtero.comparators;

/**
 * Sorts by the number of unchecked tasks, most first: the least done root lists or categories
 * come first, and unchecked tasks before checked ones.
 */
public class ListComparatorCounterDesc extends ListComparatorCounterAsc {

    @Override
    public int compare(Object first, Object second) {
        return super.compare(second, first);
    }
}
