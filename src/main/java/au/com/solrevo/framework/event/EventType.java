package au.com.solrevo.framework.event;

import au.com.solrevo.ACApplication;

/**
 * Request events carry a path, an HTTP method code and whether HTTPS is forced; the network and
 * EMPTY entries use the defaults.
 */
public enum EventType {

    NETWORK_CONNECTED,
    NETWORK_DISCONNECTED,

    EMPTY,

    // method: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
    LOGIN ("/api/user/login", 1, true),
    CREATE_USER("/api/user", 1, true),
    EDIT_USER("/api/user", 2, true),
    FORGOT_PASS("/api/user/forgottenpwd", 1, true),
    SEARCH("/api/search", 1),
    LISTING("/api/listing/%s", 0),
    RENEW_LISTING("/api/listing/%s/renew", 0, true),
    DROP_DOWN("/api/dropdowns"),
    VERSION("/api/version"),
    CONTACT_ADVERTISER("api/listing/%s/contact", 1, true),
    WATCH_LIST_GET("/api/user/watchlist", 0, true),
    WATCH_LIST_PUT("/api/user/watchlist", 2, true),
    WATCH_LIST_DELETE("/api/user/watchlist/?classifiedId=%s", 3, true),
    USER_DETAILS_GET("/api/user", 0, true),
    USER_DETAILS_PUT("/api/user", 2, true),
    PLACE_AD_POST("/api/listing", 1, true),
    EDIT_AD_PUT("/api/listing/%s", 2, true),
    RETRY_PAYMENT_GET("api/listing/%s/finalize", 0, true),
    LOCATIONS("/api/location/?keywords=%s", 0),
    MY_CLASSIFIEDS_GET("/api/user/myclassifieds/", 0, true),
    MY_CLASSIFIEDS_DELETE("/api/listing/%s?removalReason=%s", 3, true),
    CATEGORIES("/api/category"),
    CATEGORIES_COUNT("/api/category/counts"),
    TNC_TERMS("/api/informationpage/1"),
    TNC_PRIVACY("/api/informationpage/2"),
    TNC_PETS("/api/informationpage/3"),
    TNC_PROHIBITED("/api/informationpage/4"),
    GEO_LOCATE_PLACE("http://maps.google.com/maps/api/geocode/json?address=%s&region=au&sensor=true", 0),

    LOGIN_CANCELED(null);

    public final String mPath;
    public final int mMethod;
    private final boolean mForceHttps;

    /**
     * Defaults: no path gives "/"; a path alone gives method 0 (GET) and no forced HTTPS.
     */
    EventType() {
        this("/");
    }

    EventType(String path) {
        this(path, 0);
    }

    EventType(String path, int getOrPost) {
        this(path, getOrPost, false);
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
