/*
 * Home-screen event pairing a search result with an id fixed at construction.
 */
package au.com.solrevo.framework.event;

import au.com.solrevo.framework.model.SearchResult;

/**
 * The home screen's featured-ads search result.
 */
public class FeaturedResultWrapper extends ResultWrapper<SearchResult> {

	private final String id;

	public FeaturedResultWrapper(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
