package au.com.solrevo.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import au.com.solrevo.ACConstants;

/**
 * The app's stored settings (login token, user name, list layout, last refresh times), kept in
 * SharedPreferences under the names of their Keys.
 */
public class AppSettings {

	private static final String TAG = AppSettings.class.getSimpleName();
	private static final String PREFS_NAME = "app_settings";

	// Kept for firstRunEver and showWhatsNew only.
	private static final String FIRST_RUN_EVER = "FIRST_RUN_EVER";
	private static final String LAST_VERSION_SEEN = "LAST_VERSION_SEEN";

	public enum Key {
		LOGIN_TOKEN,
		USER_FULL_NAME,
		LISTING_GRID_SIZE,
		LAST_CHECKED_CATEGORIES,
		LAST_CHECKED_CATEGORYCOUNT,
		LAST_CHECKED_DROPDOWNS,
		LAST_CHECKED_USERDETAILS
	}

	private static AppSettings sInstance;

	private final Context mContext;
	private final SharedPreferences mPrefs;

	private AppSettings(Context appContext) {
		mContext = appContext;
		mPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Any context will do; the application context is kept.
	 */
	public static synchronized AppSettings getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A new application (as each test has) gets its own settings.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new AppSettings(appContext);
		}
		return sInstance;
	}

	public void set(Key key, String value) {
		mPrefs.edit().putString(key.name(), value).apply();
	}

	public void set(Key key, long value) {
		mPrefs.edit().putLong(key.name(), value).apply();
	}

	public void set(Key key, int value) {
		mPrefs.edit().putInt(key.name(), value).apply();
	}

	/**
	 * The stored text, or null when there is none.
	 */
	public String getString(Key key) {
		return mPrefs.getString(key.name(), null);
	}

	public int getInt(Key key, int defaultValue) {
		return mPrefs.getInt(key.name(), defaultValue);
	}

	public void remove(Key key) {
		mPrefs.edit().remove(key.name()).apply();
	}

	/**
	 * True when the time stored under the key (System.currentTimeMillis()) is more than an hour
	 * ago, or when none is stored.
	 */
	public boolean isOlderThanOneHour(Key key) {
		long lastChecked = mPrefs.getLong(key.name(), 0L);
		return System.currentTimeMillis() - lastChecked > ACConstants.ONE_HOUR_MILLIS;
	}

	/**
	 * The app's versionName ("2.3.1"), or null when the package cannot be read.
	 */
	public String getThisVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Unable to read the app version", e);
			return null;
		}
	}

	/**
	 * True on the app's very first start only.
	 */
	public boolean firstRunEver() {
		boolean firstRun = mPrefs.getBoolean(FIRST_RUN_EVER, true);
		if (firstRun) {
			mPrefs.edit().putBoolean(FIRST_RUN_EVER, false).apply();
		}
		return firstRun;
	}

	/**
	 * True when this version differs from the one seen last time (the first start included); this
	 * version is then remembered as seen.
	 */
	public boolean showWhatsNew() {
		String thisVersion = getThisVersion();
		String lastVersionSeen = mPrefs.getString(LAST_VERSION_SEEN, null);
		if (TextUtils.equals(thisVersion, lastVersionSeen)) {
			return false;
		}
		mPrefs.edit().putString(LAST_VERSION_SEEN, thisVersion).apply();
		return true;
	}
}
