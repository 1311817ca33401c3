package au.com.solrevo.framework.event;

import au.com.solrevo.framework.model.SearchResult;

/**
 * The search result of one home tab; id is the tab's search term, so each tab takes only its own.
 */
public class HomeListResultWrapper extends ResultWrapper<SearchResult> {

	private final String id;

	public HomeListResultWrapper(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
