package au.com.solrevo.framework.event;

/**
 * A value chosen on a place-ad step, posted to PlaceAdFragment: the step's row position and the
 * value.
 */
public class PlaceAdValueSelected<T> {

	private final int position;
	private final T value;

	public PlaceAdValueSelected(int position, T value) {
		this.position = position;
		this.value = value;
	}

	public int getPosition() {
		return position;
	}

	public T getValue() {
		return value;
	}
}
