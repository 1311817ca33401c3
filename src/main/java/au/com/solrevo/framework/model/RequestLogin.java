package au.com.solrevo.framework.model;

/**
 * Contains the result of a login request.
 */
public class RequestLogin {

    /**
     * Defaults to false, so an instance never told otherwise reports a failed login.
     */
    private boolean loginSuccessful = false;

    /**
     * Constructor specifying whether the login succeeded.
     */
    public RequestLogin(boolean successful) {
        loginSuccessful = successful;
    }

    /**
     * Default constructor specifying a login failure.
     */
    public RequestLogin() {
        this(false);
    }

    /**
     * Whether the login was successful.
     * @return Whether the login was successful.
     */
    public boolean isLoginSuccessful() {
        return loginSuccessful;
    }

    /**
     * Update the was login successful property.
     * @param loginSuccessful Whether the login was successful.
     */
    public void setLoginSuccessful(boolean loginSuccessful) {
        this.loginSuccessful = loginSuccessful;
    }
}
