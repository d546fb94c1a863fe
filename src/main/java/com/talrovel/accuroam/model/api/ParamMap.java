/*
 * Holds request or response parameters as a string-to-string HashMap and turns them into
 * name-value pairs for an HTTP form. Key lookups scan the key set with equals, which gives the
 * same result as direct map access. putParam replaces an existing value.
 */
package com.talrovel.accuroam.model.api;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ParamMap {
    protected HashMap params = new HashMap();

    /**
     * Returns the stored key equal to param, or null if none; a null param matches nothing.
     */
    private String findKey(String param) {
        String result = null;
        Iterator i = params.keySet().iterator();

        while (i.hasNext()) {
            String key = (String)i.next();

            if (key.equals(param)) {
                result = key;
                break;
            }
        }

        return result;
    }

    public final void removeParam(String paramName) {
        if (hasParam(paramName)) {
            String paramToRemove = findKey(paramName);

            this.params.remove(paramToRemove);
        }
    }

    /**
     * Remove-then-put keeps one entry per name; putting result twice leaves only the second value.
     */
    public final void putParam(String paramName, String value) {
        if (hasParam(paramName)) {
            String param = findKey(paramName);
            this.params.remove(param);
            this.params.put(param, value);
        } else {
            this.params.put(paramName, value);
        }
    }

    public final boolean hasParam(String param) {
        boolean hasParam = false;

        Iterator i = this.params.keySet().iterator();

        while (i.hasNext()) {
            String key = (String)i.next();

            if (key.equals(param)) {
                hasParam = true;
                break;
            }
        }

        return hasParam;
    }

    /**
     * Pair order follows HashMap iteration, not insertion order, so callers can't rely on
     * parameter order.
     */
    public final List toNameValuePairs() {
        List pairs = new ArrayList();

        Iterator i = this.params.keySet().iterator();

        while (i.hasNext()) {
            String key = (String)i.next();
            String value = (String)params.get(key);

            pairs.add(new BasicNameValuePair(key, value));
        }

        return pairs;
    }
}
