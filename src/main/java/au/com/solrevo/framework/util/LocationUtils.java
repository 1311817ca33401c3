package au.com.solrevo.framework.util;

/**
 * Location helpers for the geocoding request.
 */
public class LocationUtils {

	/**
	 * Geocoding "bounds" value (south-west lat,lng | north-east lat,lng) covering Australia and
	 * New Zealand.
	 */
	public static String getBoundsAUNZ() {
		return "-47.5,110.0|-9.0,179.0";
	}
}
