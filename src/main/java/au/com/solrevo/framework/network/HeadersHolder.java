package au.com.solrevo.framework.network;

import java.util.Map;

/**
 * A parsed response that keeps the HTTP response headers it came with; GsonRequestWithHeaders hands
 * them over.
 */
public interface HeadersHolder {

	void setHeaders(Map<String, String> headers);

	Map<String, String> getHeaders();
}
