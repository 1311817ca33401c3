package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of listings from /api/search (or my classifieds): the total match count, the listings of
 * the page and the facets. keywords is stamped on by SearchJob.
 */
public class SearchResult implements Parcelable {

	private int totalResults;
	private List<ListingSummary> resultItems;
	private List<Facet> facets;
	private String keywords;

	public SearchResult() {
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public List<ListingSummary> getResultItems() {
		return resultItems;
	}

	public void setResultItems(List<ListingSummary> resultItems) {
		this.resultItems = resultItems;
	}

	public List<Facet> getFacets() {
		return facets;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * Reads in writeToParcel's order; WatchListResult reads its own fields after this.
	 */
	protected SearchResult(Parcel in) {
		totalResults = in.readInt();
		keywords = in.readString();
		resultItems = in.createTypedArrayList(ListingSummary.CREATOR);
		facets = in.createTypedArrayList(Facet.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(totalResults);
		dest.writeString(keywords);
		dest.writeTypedList(resultItems);
		dest.writeTypedList(facets);
	}

	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
		@Override
		public SearchResult createFromParcel(Parcel in) {
			return new SearchResult(in);
		}

		@Override
		public SearchResult[] newArray(int size) {
			return new SearchResult[size];
		}
	};
}
