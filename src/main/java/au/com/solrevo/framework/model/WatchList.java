package au.com.solrevo.framework.model;

/**
 * A row of the demo list in SSLConnectionActivity; its notes text is all the demo shows.
 */
public class WatchList {

	private String notes;

	public String getNotes() {
		return notes;
	}
}
