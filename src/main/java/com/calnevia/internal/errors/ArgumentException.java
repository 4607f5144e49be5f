package com.calnevia.internal.errors;

/**
 * Unchecked PureException signalling a bad argument.
 */
public class ArgumentException extends PureException {
    public ArgumentException(String msg) {
        super(msg);
    }
}
