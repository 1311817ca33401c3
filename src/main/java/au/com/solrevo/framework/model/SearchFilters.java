/*
 * Collects named search filters into one list, each built from a name plus either a set of values
 * or a min/max range. Every add helper builds one SearchFilter and passes it through addFilters,
 * which creates the list lazily.
 */
package au.com.solrevo.framework.model;

import android.text.TextUtils;

import au.com.solrevo.ACConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFilters implements ACConstants {

    /**
     * Stays null until the first add or a setFilters call, so getFilters can return null.
     */
    List<SearchFilter> filters;
    
    public SearchFilters() {
        // Default constructor
    }

    public List<SearchFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<SearchFilter> filters) {
        this.filters = filters;
    }
    
    public void addFilters(SearchFilter... theFilters) {
        if (filters == null)
            filters = new ArrayList<>();
        
        Collections.addAll(filters, theFilters);
    }
    
    public void addFilterWithValues(String filterName, String... values) {
        SearchFilter sf = new SearchFilter(filterName);
        sf.setValues(values);
        addFilters(sf);
    }
    
    public void addFilterWithValues(String filterName, List<String> values) {
        SearchFilter sf = new SearchFilter(filterName);
        sf.setValues(values);
        addFilters(sf);
    }
    
    public void addFilterWithMinMaxValues(String filterName, String minValue, String maxValue) {
        SearchFilter sf = new SearchFilter(filterName);
        // Bounds that are null or empty are left unset, so min "" and max "500" yields a filter
        // with only a max.
        if (!TextUtils.isEmpty(minValue))
            sf.setMinValue(minValue);
        if (!TextUtils.isEmpty(maxValue))
            sf.setMaxValue(maxValue);
        addFilters(sf);
    }
    
    public void addFilterWithMinValue(String filterName, String minValue) {
        SearchFilter sf = new SearchFilter(filterName);
        // Unlike the range helper, the min is set even when it is null or empty.
        sf.setMinValue(minValue);
        addFilters(sf);
    }

}
