/*
 * Declares an empty public model type that has no fields or methods.
 */
package au.com.solrevo.framework.model;

public class ListingAttribute {
}
