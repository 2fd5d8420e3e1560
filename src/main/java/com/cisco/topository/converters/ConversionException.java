package com.cisco.topository.converters;

/**
 * Exception signifying that conversion cannot be done because
 * some error was encountered in the process.
 */
public class ConversionException extends Exception {
    /**
     * Fixed serial id keeps serialized instances readable across builds while the class fields
     * stay the same.
     */
    private static final long serialVersionUID = -3225290040584963607L;

    /**
     * Constructs a new exception with the specified detail message.
     */
    public ConversionException(String msg) {
        super(msg);
    }

    /**
     * Constructs an exception with the given detail message and a cause.
     */
    public ConversionException(String msg, Throwable ex) {
        // Keeping the cause preserves the underlying failure in the stack trace.
        super(msg, ex);
    }
}
