// Stand-in for the Facebook SDK's GraphResponse: the reply to a GraphRequest (its object is handed to the
// callback on its own).
package com.facebook;

/**
 * Empty: there is no getJSONObject or getError, which the SDK's response has.
 */
public class GraphResponse {
}
