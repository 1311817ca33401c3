/*
 * Wraps a JSONObject by calling the no-argument superclass constructor and then setResult.
 */
package au.com.solrevo.framework.event;

import org.json.JSONObject;

public class TermsResultWrapper extends ResultWrapper<JSONObject> {

    public TermsResultWrapper(JSONObject termsResult) {
        super();

        setResult(termsResult);
    }
}
