package com.calnevia.internal.errors;

/**
 * Unchecked PureException signalling an invalid state.
 */
public class StateException extends PureException {
    public StateException(String msg) {
        super(msg);
    }
}
