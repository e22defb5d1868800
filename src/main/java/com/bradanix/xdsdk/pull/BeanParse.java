package com.bradanix.xdsdk.pull;

import org.json.JSONObject;

/**
 * A bean that fills itself from a server's JSON answer.
 */
public interface BeanParse<T> {
    /**
     * Fills the bean from the parsed JSON answer and returns it.
     */
    T parser(JSONObject object);
}
