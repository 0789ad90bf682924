/*
 * Mutable description of one request, read by HttpDataService. Callers set the public fields
 * directly or start from obtain, which fills only the URI. cacheMode and parameters then stay
 * null, so such a task uses the service's default cache mode and carries no parameters.
 */
package com.garlavo.common.connection;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * One request for {@link HttpDataService}: the address, the name-value parameters and how the
 * disc cache is used. A null cacheMode takes the service's default.
 */
public class HttpDataTask {

    public enum CacheMode {
        /** Always from the network; the answer is neither read from nor written to the cache. */
        READ_NETWORK_ONLY,
        /** From the network; the cached copy only when the network fails. */
        READ_CACHE_ON_ERROR,
        /** The cached copy while the server's Cache-Control max-age or Expires holds, else as READ_CACHE_ON_ERROR. */
        READ_CACHE_IF_NEEDED
    }

    public enum RequestMode {
        /** GET without parameters, POST of the parameters as a form otherwise. */
        AUTO
    }

    public String uri;

    public CacheMode cacheMode;

    /**
     * Name-value pairs. Under AUTO, their presence decides between a GET and a form POST.
     */
    public List<NameValuePair> parameters;

    public HttpDataTask() {
    }

    public static HttpDataTask obtain(String uri) {
        HttpDataTask task = new HttpDataTask();
        task.uri = uri;
        return task;
    }
}
