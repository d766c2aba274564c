/*
 * Pairs a root list's id with its category items. CategoryListActivity gets an ArrayList copy of
 * them.
 */
package pl.ixtero.models;

import java.util.ArrayList;

/**
 * The categories of one root list, kept under the root list's id.
 */
public class ListCategoryModel {

    private String id;
    private ArrayList<ListCategoryItemModel> categoryItems;

    public ListCategoryModel(String id, ArrayList<ListCategoryItemModel> categoryItems) {
        this.id = id;
        this.categoryItems = categoryItems;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the live list. A caller that adds or removes items changes this model.
     */
    public ArrayList<ListCategoryItemModel> getCategoryItems() {
        return categoryItems;
    }
}
