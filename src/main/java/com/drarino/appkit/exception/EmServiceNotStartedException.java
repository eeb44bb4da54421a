/*
 * Unchecked exception whose fixed message tells the caller to start the service first.
 */
package com.drarino.appkit.exception;

public class EmServiceNotStartedException extends RuntimeException {
    private static final long serialVersionUID = -8557904784416703079L;

    public EmServiceNotStartedException() {
        super("You must start the service first.");
    }
}
