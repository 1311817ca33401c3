package au.com.solrevo.framework.model;

import java.util.List;

/**
 * The /api/category reply, also rebuilt from the cache table: a version and the top-level
 * categories.
 */
public class Categories {

	private int version;
	private List<Category> categories;

	public Categories(int version, List<Category> categories) {
		this.version = version;
		this.categories = categories;
	}

	public int getVersion() {
		return version;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
