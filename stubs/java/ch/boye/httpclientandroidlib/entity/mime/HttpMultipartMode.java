// Stand-in for ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode (HttpClient for Android, not
// served): stands for the Apache HttpMime 4.5 constant of the same name. Only the constants the app uses.
package ch.boye.httpclientandroidlib.entity.mime;

/**
 * How a multipart body is written.
 */
public enum HttpMultipartMode {

	/** Only the Content-Disposition and Content-Type part headers, as browsers send them. */
	BROWSER_COMPATIBLE
}
