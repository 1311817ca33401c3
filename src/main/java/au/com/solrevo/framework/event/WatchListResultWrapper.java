/*
 * A ResultWrapper subtype that passes a WatchListResult unchanged to its superclass constructor.
 */
package au.com.solrevo.framework.event;

import au.com.solrevo.framework.model.WatchListResult;

public class WatchListResultWrapper extends ResultWrapper<WatchListResult> {

    public WatchListResultWrapper(WatchListResult result) {
        super(result);
    }
}
