// Stand-in for the Star Cloud Services request helper used by SettingsDialog: builds the URL (GET fields go to the query) and the form body (POST).
package com.starmicronics.cloudservices;

import android.net.Uri;

import java.util.Map;

class ApiRequest {
    enum RequestOperation { Login, CreateAndConnect, Connect }

    enum HttpMethod { GET, POST }

    private final RequestOperation operation;
    private final HttpMethod method;
    private final String url;
    private final Map<String, String> headers;
    private final String body;

    ApiRequest(RequestOperation operation, HttpMethod method, String scheme, String authority, String path,
               Map<String, String> headers, Map<String, String> queries, Map<String, String> fields) {
        this.operation = operation;
        this.method = method;
        this.headers = headers;
        Uri.Builder uri = new Uri.Builder().scheme(scheme).encodedAuthority(authority).path(path);
        if (queries != null) for (Map.Entry<String, String> e : queries.entrySet()) uri.appendQueryParameter(e.getKey(), e.getValue());
        Uri.Builder form = new Uri.Builder();
        if (fields != null) for (Map.Entry<String, String> e : fields.entrySet()) {
            if (method == HttpMethod.GET) uri.appendQueryParameter(e.getKey(), e.getValue());
            else form.appendQueryParameter(e.getKey(), e.getValue());
        }
        this.url = uri.build().toString();
        String encoded = form.build().getEncodedQuery();
        this.body = (method == HttpMethod.POST) ? (encoded == null ? "" : encoded) : null;
    }

    String getUrl() {
        return url;
    }

    HttpMethod getMethod() {
        return method;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    Object getBody() {
        return body;
    }

    RequestOperation getOperation() {
        return operation;
    }
}
