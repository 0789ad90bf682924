/*
 * Holds one playback request: a source URI, a type code (unknown, archive or live), an optional
 * M3U8 flag and a free-form parameter map. The setters and putParam return the same instance, so a
 * request can be built in one chained expression. The parameter map is only created on first write
 * through putParam or getParams. toString renders the request as prefixed, multi-line text for
 * logs.
 */
package com.garlavo.media.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializing a request fails if any stored parameter value is not itself serializable.
 */
public class MediaRequest implements Serializable {
    private static final long serialVersionUID = 6999842912104315631L;
    public static final int DATA_SOURCE_TYPE_UNKNOWN = 0;
    public static final int DATA_SOURCE_TYPE_ARCHIVE = 1;
    public static final int DATA_SOURCE_TYPE_LIVE = 2;

    private String dataSource;
    private int dataSourceType;

    private Map<String, Object> parameters;

    /**
     * Null means the M3U8 nature of the source was never stated; callers must tell null apart from
     * false.
     */
    private Boolean isM3u8DataSource;

    public MediaRequest() {
        this(null);
    }

    public MediaRequest(final String uri) {
        this(uri, DATA_SOURCE_TYPE_UNKNOWN);
    }

    /**
     * The type is not range-checked; codes other than 1 and 2 are kept as given and print as
     * "unknown".
     */
    public MediaRequest(final String uri, final int dataSourceType) {
        this.dataSourceType = dataSourceType;
        dataSource = uri;
    }

    public MediaRequest setM3u8DataSource(final Boolean m3u8DataSource) {
        isM3u8DataSource = m3u8DataSource;

        return this;
    }

    public Boolean isM3u8DataSource() {
        return isM3u8DataSource;
    }

    public MediaRequest setDataSource(final String dataSource) {
        this.dataSource = dataSource;

        return this;
    }

    public String getDataSource() {
        return dataSource;
    }

    public MediaRequest setDataSourceType(final int dataSourceType) {
        this.dataSourceType = dataSourceType;

        return this;
    }

    public int getDataSourceType() {
        return dataSourceType;
    }

    public MediaRequest putParam(final String key, final Object value) {
        getParams().put(key, value);

        return this;
    }

    /**
     * Reads without creating the map, so a lookup on a request with no parameters returns null and
     * allocates nothing.
     */
    public Object getParam(final String key) {
        return parameters != null ? parameters.get(key) : null;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers show up in this request and in
     * toString.
     */
    public Map<String, Object> getParams() {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        return parameters;
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        toString(buffer, null);

        return buffer.toString();
    }

    /**
     * Writes three lines (uri, type, parameters) with the prefix before each. The parameters line
     * has no trailing newline, and its closing brace follows the last value on the same line.
     */
    public void toString(final StringBuffer buffer, final String prefix) {
        if (prefix != null) {
            buffer.append(prefix);
        }

        buffer.append("uri: '");
        buffer.append(dataSource);
        buffer.append("'\n");

        if (prefix != null) {
            buffer.append(prefix);
        }

        buffer.append("type: '");
        // Archive is printed as "normal", not "archive".
        switch (dataSourceType) {
            case DATA_SOURCE_TYPE_ARCHIVE:
                buffer.append("normal");
                break;
            case DATA_SOURCE_TYPE_LIVE:
                buffer.append("live");
                break;
            default:
                buffer.append("unknown");
                break;
        }
        buffer.append("'\n");

        if (prefix != null) {
            buffer.append(prefix);
        }

        buffer.append("parameters: {");
        final Map<String, Object> params = parameters;
        if (params != null && !params.isEmpty()) {
            // Each entry starts on a new line indented by the prefix twice; with prefix "  " every
            // entry line begins with four spaces.
            String itemPrefix = "\n";
            if (prefix != null) {
                itemPrefix += prefix + prefix;
            }

            for (final Map.Entry<String, Object> entry : params.entrySet()) {
                buffer.append(itemPrefix);

                buffer.append(entry.getKey());
                buffer.append(": ");
                buffer.append(entry.getValue());
            }
        }

        buffer.append("}");
    }
}
