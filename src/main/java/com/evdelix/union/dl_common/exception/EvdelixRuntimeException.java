/*
 * Unchecked exception carrying only a message, so the guarded calls can throw it without a throws
 * clause.
 */
package com.evdelix.union.dl_common.exception;

/**
 * Thrown by the guarded SDK calls made before a successful init.
 */
public class EvdelixRuntimeException extends RuntimeException {
    public EvdelixRuntimeException(String message) {
        super(message);
    }
}
