/*
 * Checked exception that carries an HTTP status code, possibly null, alongside its message; the
 * one-argument constructor uses an empty message.
 */
package com.drarino.appkit.exception;

public class EmApiRequestException extends Exception {

    private static final long serialVersionUID = -7206144298842425790L;
    private Integer _httpStatusCode;

    public EmApiRequestException(Integer httpStatusCode) {
        this(httpStatusCode, "");
    }

    public EmApiRequestException(Integer httpStatusCode, String message) {
        super(message);
        _httpStatusCode = httpStatusCode;
    }

    public Integer getHttpStatusCode() {
        return _httpStatusCode;
    }
}
