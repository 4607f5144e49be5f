package com.calnevia.internal.errors;

/**
 * Unchecked base exception; toString returns only the message, without the class name.
 */
public class PureException extends RuntimeException {

    static final long SERIAL_VERSION_UID = 1L;

    public PureException() {
        super();
    }

    public PureException(String msg) {
        super(msg);
    }

    /**
     * Throws IllegalFormatException if args do not match the format.
     */
    public PureException(String format, Object... args) {
        this(String.format(format, args));
    }

    public PureException(String msg, Throwable t) {
        super(msg, t);
    }

    public PureException(Throwable t) {
        super(t);
    }

    @Override
    public String toString() {
        return this.getMessage();
    }
}
