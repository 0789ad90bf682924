/*
 * Keeps an insertion-ordered list of key/value pairs whose keys match regardless of case through
 * DataType.KeyValue.isSameKey. setValue overwrites the first matching entry or appends a new one,
 * so a key added through setValue appears once. Lookup and removal act only on the first match.
 */
package com.garlavo.media.core;

import java.util.LinkedList;

public class CaseInsensitiveKeyValue {
    private LinkedList<DataType.KeyValue> mHeaders = new LinkedList<>();

    public void setValue(String key, String value) {
        for (DataType.KeyValue kv : mHeaders) {
            if (kv.isSameKey(key)) {
                kv.setValue(value);
                return;
            }
        }
        // not found.
        mHeaders.add(new DataType.KeyValue(key, value));
    }

    public String getValue(String key) {
        // A missing key yields the empty string, so callers cannot tell an absent key from one
        // stored with an empty value.
        String value = "";
        for (DataType.KeyValue kv : mHeaders) {
            if (kv.isSameKey(key)) {
                value = kv.value;
                break;
            }
        }
        return value;
    }

    public int getSize() {
        return mHeaders.size();
    }

    public DataType.KeyValue getAt(int index) {
        return mHeaders.get(index);
    }

    /**
     * Index-based scan: removes only the first case-insensitive match and stops, leaving the list
     * unchanged when nothing matches.
     */
    public void removeKey(String key) {
        for (int i = 0; i < mHeaders.size(); ++i) {
            if (mHeaders.get(i).isSameKey(key)) {
                mHeaders.remove(i);
                break;
            }
        }
    }

    public void clear() {
        while (!mHeaders.isEmpty()) {
            mHeaders.remove(0);
        }
    }
}
