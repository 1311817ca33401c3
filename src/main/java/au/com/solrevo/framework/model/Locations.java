package au.com.solrevo.framework.model;

import java.util.List;

/**
 * The /api/location reply: the suburbs matching the typed text.
 */
public class Locations {

	private List<Location> locations;

	public List<Location> getLocations() {
		return locations;
	}
}
