/*
 * Issues one GET request to a URL and returns an HttpResult; failures show up as a status code,
 * not as a thrown exception. Without a network, as reported by NetworkUtil, no request is made and
 * the status is CONNECT_SERVER_ERROR's code 0. Otherwise the whole response is read as UTF-8 text.
 * The caller's expected status decides whether that text goes into body or errorBody.
 */
package com.example.sdkgeneral.connection;

import android.content.Context;

import com.example.sdkgeneral.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class RestConnection {
    private Context context;

    public static final String TAG = RestConnection.class.getSimpleName();

    public RestConnection(Context context) {
        this.context = context;
    }

    public final HttpResult fetch(URL url, int expectedHttpStatusCodeOfApi) {
        HttpResult httpResult = new HttpResult();
        if (NetworkUtil.isNetworkAvailable(context)) {
            HttpURLConnection conn = null;
            BufferedReader br;
            StringBuilder strBuilder;
            InputStream conectionInputStream;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // This call sends the request and blocks for the status line; later steps depend
                // on its result.
                httpResult.statusCode = conn.getResponseCode();

                // The expected status is read from the input stream, any other from the error stream
                if (httpResult.statusCode == expectedHttpStatusCodeOfApi) {
                    conectionInputStream = conn.getInputStream();
                } else {
                    // For any status other than the expected one, the error stream is read. If
                    // that stream is null, the reader constructor throws, the generic catch
                    // handles it, and both body fields stay null while the status is kept.
                    conectionInputStream = conn.getErrorStream();
                }

                br = new BufferedReader(new InputStreamReader(conectionInputStream, "utf-8"));
                strBuilder = new StringBuilder();
                String line;

                // readLine drops line terminators, so a response of "a\nb" is stored as "ab".
                while ((line = br.readLine()) != null) {
                    strBuilder.append(line);
                }

                if (httpResult.statusCode == expectedHttpStatusCodeOfApi) {
                    httpResult.body = strBuilder.toString();
               } else {
                    httpResult.errorBody = strBuilder.toString();
                }

            } catch (UnknownHostException e) {
                // An unresolvable host gets the same code 0 as having no network.
                httpResult.statusCode = ApiConstants.ErrorType.CONNECT_SERVER_ERROR.code;
            } catch (IOException e1) {
                try {
                    // For other I/O errors, the status is read again. If that read also fails,
                    // statusCode keeps whatever was set before, which is 0 if nothing was.
                    httpResult.statusCode = conn.getResponseCode();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            } finally {
                // Releases the connection whatever the outcome of the try block.
                conn.disconnect();
            }
        } else {
            httpResult.statusCode = ApiConstants.ErrorType.CONNECT_SERVER_ERROR.code;
        }
        return httpResult;
    }
}
