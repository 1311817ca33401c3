/*
 * Extends the search result type to carry the outcome of a watchlist call: a success flag, the
 * classified id concerned, an int method code and the list of watched listings. setWatchlist feeds
 * the list into the parent's result items and total count, so it can be shown like a search
 * result. Parcelling writes the parent's state first and then this class's own fields. The header
 * map from HeadersHolder is kept only in memory.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.network.HeadersHolder;

import java.util.List;
import java.util.Map;

public class WatchListResult extends SearchResult implements Parcelable, HeadersHolder {

    private boolean mSuccess;
    private String mClassifiedId;
    private List<ListingSummary> watchlist;
    private Map<String, String> mHeaders;
    /**
     * Defaults to 0; the two-argument constructor also passes 0.
     */
    private int mMethod = 0;

    public WatchListResult(int method, boolean success, String classifiedId) {
        this.mSuccess = success;
        this.mClassifiedId = classifiedId;
        this.mMethod = method;
    }

    public WatchListResult(boolean success, String classifiedId) {
        this(0, success, classifiedId);
    }

    public void setSuccessful(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }
    
    public String getClassifiedId() {
        return mClassifiedId;
    }

    public void setClassifiedId(String classifiedId) {
        this.mClassifiedId = classifiedId;
    }

    public int getMethod() {
        return mMethod;
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    public static final Parcelable.Creator<WatchListResult> CREATOR = new Parcelable.Creator<WatchListResult>() {

        @Override
        public WatchListResult createFromParcel(Parcel source) {
            return new WatchListResult(source);
        }

        @Override
        public WatchListResult[] newArray(int size) {
            return new WatchListResult[size];
        }
    };

    protected WatchListResult(Parcel source) {
        // The parent reads its fields first, matching writeToParcel calling super before it writes
        // anything. Then the success byte, the classified id and the method are read in that
        // order. Neither the watchlist field nor the headers are in the parcel, so a rebuilt
        // instance has both null.
        super(source);
        mSuccess = source.readByte() != 0;
        mClassifiedId = source.readString();
        mMethod = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mSuccess ? 1 : 0));
        dest.writeString(mClassifiedId);
        dest.writeInt(mMethod);
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Get the list of {@link ListingSummary} objects in this result.
     * 
     * @return A list of {@link ListingSummary} objects that contain all of the
     *         standard search results data.
     */
    public List<ListingSummary> getWatchlist() {
        return watchlist;
    }

    /**
     * Set the list of {@link ListingSummary} objects in this result.
     * 
     * @param watchlist
     *            A list of {@link ListingSummary} objects that contain all of
     *            the standard search results data.
     */
    public void setWatchlist(List<ListingSummary> watchlist) {
        // Keeps the parent's items and count in step with this list; for example, a list of 3
        // summaries sets total results to 3.
        super.setResultItems(watchlist);
        setTotalResults(watchlist.size());
        this.watchlist = watchlist;
    }

}
