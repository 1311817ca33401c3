package au.com.solrevo.framework.model;

import java.util.List;

/**
 * The login reply (or its error body): the session token, the user's watch list and details and a
 * message. successful is set by LoginJob, not read from the reply.
 */
public class LoginToken {

	private String token;
	private List<ListingSummary> watchlist;
	private UserDetails userDetails;
	private String message;
	private boolean successful;

	public LoginToken(boolean successful) {
		this.successful = successful;
	}

	public String getToken() {
		return token;
	}

	public List<ListingSummary> getWatchlist() {
		return watchlist;
	}

	public UserDetails getUserDetails() {
		return userDetails;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
