package com.cisco.topository.model.annotations.validators;

/**
 * Any validator class will implement this interface.
 *
 * Implementations provide a static isValid(String) method that
 * {@link #getProblem(String)} relies on.
 *
 */
public interface IPropertyValidator {

    /**
     * Validates the passed value.
     *
     * @param val the value to check
     * @return The problem string, or null if valid
     */
    public String getProblem(String val);

}
