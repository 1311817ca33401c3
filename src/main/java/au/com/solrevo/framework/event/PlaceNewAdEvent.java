/*
 * An EventResult whose payload is a Boolean success flag for the event.
 */
package au.com.solrevo.framework.event;

public class PlaceNewAdEvent extends EventResult<Boolean> {

    public PlaceNewAdEvent(EventType event, Boolean success) {
        super(event, success);
    }
}
