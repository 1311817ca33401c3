/*
 * Carries no data, so only its type can signal anything.
 */
package au.com.solrevo.framework.event;

public class RefreshMyClassifiedEvent {

    public RefreshMyClassifiedEvent() {}
}
