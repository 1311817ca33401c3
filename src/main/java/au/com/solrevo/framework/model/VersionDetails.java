/*
 * Models the server's version reply: API build and version strings, two int fields, and a nested
 * minimum-app-version block with an upgrade URL and page title. Only the nested block has
 * accessors on the outer class; the other outer fields are only reported by toString.
 */
package au.com.solrevo.framework.model;

import android.util.Log;

/**
 * Server version information plus the minimum app version details. The fields carry the reply's
 * snake_case keys, which Gson fills them by, and the accessors follow those names.
 */
public class VersionDetails {
    /**
     * Tag for log messages.
     */
    private final String CLASS_NAME = this.getClass().getSimpleName();
    
    private String api_build;
    private String api_version;
    private int category;
    private int dropdown;
    private MinAppVersion min_app_version;

    @Override
    public String toString() {
        // Besides building the text, this writes it to the debug log on each call, so any string
        // concatenation of the object also logs it.
        StringBuffer sb = new StringBuffer("Version Details:");
        sb.append("\napi_build: " + api_build);
        sb.append("\napi_version: " + api_version);
        sb.append("\ncategory: " + category);
        sb.append("\ndropdown: " + dropdown);
        // Delegates to MinAppVersion.toString, whose lines each start with a newline, so its
        // fields appear on their own lines under this heading.
        sb.append("\nmin_app_version: " + min_app_version.toString());
        sb.append("\n");
        Log.d(CLASS_NAME, sb.toString());
        return sb.toString();
    }

    public MinAppVersion getMin_app_version() {
        return min_app_version;
    }

    public void setMin_app_version(MinAppVersion min_app_version) {
        this.min_app_version = min_app_version;
    }

    /**
     * Declared as an inner, non-static class, so each instance is tied to an enclosing
     * VersionDetails.
     */
    public class MinAppVersion {
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("\nandroidUpgradeUrl: " + androidUpgradeUrl);
            sb.append("\nandroid: " + android);
            sb.append("\nupgradePageTitle: " + upgradePageTitle);
            sb.append("\n");
            return sb.toString();
         }
        private String android;
        private String androidUpgradeUrl;

        private String upgradePageTitle;

        public String getAndroidUpgradeUrl() {
            return androidUpgradeUrl;
        }

        public void setAndroidUpgradeUrl(String androidUpgradeUrl) {
            this.androidUpgradeUrl = androidUpgradeUrl;
        }

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }

        public String getUpgradePageTitle() {
            return upgradePageTitle;
        }

        public void setUpgradePageTitle(String upgradePageTitle) {
            this.upgradePageTitle = upgradePageTitle;
        }

    }
}
