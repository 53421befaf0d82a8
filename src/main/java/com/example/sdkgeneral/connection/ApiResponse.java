/*
 * Generic holder for a result code, the raw HttpResult and parsed data of type T.
 */
package com.example.sdkgeneral.connection;

public final class ApiResponse<T>{
    public int resultCode;

    public HttpResult result;

    public T data;
}
