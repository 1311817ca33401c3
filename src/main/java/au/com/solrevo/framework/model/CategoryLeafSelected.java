/*
 * Wraps one Category in a final field, set at construction and returned unchanged.
 */
package au.com.solrevo.framework.model;

public class CategoryLeafSelected {

    private final Category selectedCategory;

    public CategoryLeafSelected(Category category) {
        selectedCategory = category;
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }
}
