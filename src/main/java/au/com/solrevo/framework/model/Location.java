package au.com.solrevo.framework.model;

/**
 * A suburb from /api/location: its id and its display label (e.g. "Carlton VIC 3053").
 */
public class Location {

	private String suburbId;
	private String suburb;

	public Location(String suburbId, String suburb) {
		this.suburbId = suburbId;
		this.suburb = suburb;
	}

	public String getSuburbId() {
		return suburbId;
	}

	public String getSuburb() {
		return suburb;
	}

	/**
	 * The label, which the auto-complete rows show and put into the text field.
	 */
	@Override
	public String toString() {
		return suburb;
	}
}
