/*
 * Mutable outcome of one fetch: a status code, plus text in body or errorBody.
 */
package com.example.sdkgeneral.connection;

public final class HttpResult {
    public int statusCode;

    public String body;
    public String errorBody;
}
