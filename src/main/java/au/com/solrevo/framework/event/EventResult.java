/*
 * Pairs an EventType with an optional typed payload; the one-argument constructor leaves the
 * payload null, and the setters can replace either part afterwards.
 */
package au.com.solrevo.framework.event;

public class EventResult<T> {

    private EventType event;
    private T result;

    public EventResult(EventType event) {
        this(event, null);
    }

    public EventResult(EventType event, T result) {
        this.event = event;
        this.result = result;
    }

    public EventType getEvent() {
        return event;
    }

    public void setEvent(EventType event) {
        this.event = event;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

}
