/*
 * Lists the app's event kinds, and most of them also describe a server call: a path, a Volley
 * request method and whether HTTPS is forced. The constructors chain down to the three-argument
 * form, so a bare constant gets path "/", GET and no forced HTTPS, and a constant given only a
 * path gets GET. getUrl asks the application instance to build a URL from the path and may then
 * upgrade its scheme.
 */
package au.com.solrevo.framework.event;

import au.com.solrevo.ACApplication;

import com.android.volley.Request;

public enum EventType {

    NETWORK_CONNECTED,
    NETWORK_DISCONNECTED,

    EMPTY,

    LOGIN ("/api/user/login", Request.Method.POST, true),
    CREATE_USER("/api/user", Request.Method.POST, true),
    EDIT_USER("/api/user", Request.Method.PUT, true),
    FORGOT_PASS("/api/user/forgottenpwd", Request.Method.POST, true),
    SEARCH("/api/search", Request.Method.POST),
    /**
     * Paths containing %s are format templates; nothing here fills them, and getUrl passes the
     * path to the application unchanged.
     */
    LISTING("/api/listing/%s", Request.Method.GET),
    RENEW_LISTING("/api/listing/%s/renew", Request.Method.GET, true),
    DROP_DOWN("/api/dropdowns"),
    VERSION("/api/version"),
    CONTACT_ADVERTISER("api/listing/%s/contact", Request.Method.POST, true),
    WATCH_LIST_GET("/api/user/watchlist", Request.Method.GET, true),
    WATCH_LIST_PUT("/api/user/watchlist", Request.Method.PUT, true),
    WATCH_LIST_DELETE("/api/user/watchlist/?classifiedId=%s", Request.Method.DELETE, true),
    USER_DETAILS_GET("/api/user", Request.Method.GET, true),
    USER_DETAILS_PUT("/api/user", Request.Method.PUT, true),
    PLACE_AD_POST("/api/listing", Request.Method.POST, true),
    EDIT_AD_PUT("/api/listing/%s", Request.Method.PUT, true),
    RETRY_PAYMENT_GET("api/listing/%s/finalize", Request.Method.GET, true),
    LOCATIONS("/api/location/?keywords=%s", Request.Method.GET),
    MY_CLASSIFIEDS_GET("/api/user/myclassifieds/", Request.Method.GET, true),
    MY_CLASSIFIEDS_DELETE("/api/listing/%s?removalReason=%s", Request.Method.DELETE, true),
    CATEGORIES("/api/category"),
    CATEGORIES_COUNT("/api/category/counts"),
    TNC_TERMS("/api/informationpage/1"),
    TNC_PRIVACY("/api/informationpage/2"),
    TNC_PETS("/api/informationpage/3"),
    TNC_PROHIBITED("/api/informationpage/4"),
    GEO_LOCATE_PLACE("http://maps.google.com/maps/api/geocode/json?address=%s&region=au&sensor=true", Request.Method.GET),

    /**
     * A null path still gets GET and no forced HTTPS through the one-argument constructor.
     */
    LOGIN_CANCELED(null);

    public final String mPath;
    public final int mMethod;
    private final boolean mForceHttps;

    EventType() {
        this("/");
    }

    EventType(String path) {
        this(path, Request.Method.GET);
    }

    EventType(String path, int method) {
        this(path, method, false);
    }

    EventType(String path, int method, boolean forceHttps) {
        mPath = path;
        mMethod = method;
        mForceHttps = forceHttps;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getPath() {
        return mPath;
    }

    public String getUrl() {
        String url = ACApplication.getInstance().getUrl(mPath);
        if(mForceHttps && url.startsWith("http://")){
            url = url.replace("http://", "https://");
        }
        return url;
    }
}
