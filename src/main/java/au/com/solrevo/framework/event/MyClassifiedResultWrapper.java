/*
 * A ResultWrapper subtype that passes a SearchResult unchanged to its superclass constructor.
 */
package au.com.solrevo.framework.event;

import au.com.solrevo.framework.model.SearchResult;

public class MyClassifiedResultWrapper extends ResultWrapper<SearchResult> {

    public MyClassifiedResultWrapper(SearchResult result) {
        super(result);
    }
}
