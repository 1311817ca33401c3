package android.webkit;

/**
 * An HttpAuthHandler that keeps its answer to a login challenge (its constructor is open only to
 * this package in the stub jar the tests compile against).
 */
public class AnswerRecorder extends HttpAuthHandler {

	public String answer;

	@Override
	public void proceed(String username, String password) {
		answer = username + ":" + password;
	}

	@Override
	public void cancel() {
		answer = "cancel";
	}
}
