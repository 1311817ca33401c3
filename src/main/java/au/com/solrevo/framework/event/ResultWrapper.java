package au.com.solrevo.framework.event;

/**
 * Carries a job's result in an event type of its own, so that only the subscribers of that
 * wrapper type receive it.
 */
public class ResultWrapper<T> {

	private T result;

	public ResultWrapper() {
	}

	public ResultWrapper(T result) {
		this.result = result;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
