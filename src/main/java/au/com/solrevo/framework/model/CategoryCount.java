package au.com.solrevo.framework.model;

/**
 * One entry of the /api/category/counts reply: a category id and its count of live listings.
 */
public class CategoryCount {

	private String id;
	private int count;

	public String getId() {
		return id;
	}

	public int getCount() {
		return count;
	}
}
