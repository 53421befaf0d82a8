/*
 * Pairs enum constants with int codes: ErrorType numbers local failures from 0 to 3, and
 * HttpStatus holds HTTP status numbers. RestConnection stores CONNECT_SERVER_ERROR's code 0 as a
 * status code.
 */
package com.example.sdkgeneral.connection;

public final class ApiConstants {
    public enum ErrorType {
        CONNECT_SERVER_ERROR(0),
        INVALID_URL(1),
        PARSE_OBJECT_ERROR(2),
        UNKNOWN(3);

        public int code;

        private ErrorType(int code) {
            this.code = code;
        }
    };

    public enum HttpStatus {
        C401(401),
        C400(400),
        C500(500),
        C501(501),
        C200(200),
        C201(201);

        public int code;

        private HttpStatus(int code) {
            this.code = code;
        }
    };
}
