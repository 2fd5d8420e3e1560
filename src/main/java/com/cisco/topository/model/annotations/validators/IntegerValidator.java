/*
 * Accepts any string that Integer.parseInt can read as an int, so "12" and "+7" pass while "1.5",
 * " 3" and "2147483648" fail.
 */
package com.cisco.topository.model.annotations.validators;

/**
 * Determines if value is an integer.
 */
public class IntegerValidator implements IPropertyValidator {

    public static boolean isValid(String val) {
        try {
            Integer.parseInt(val);
            return true;
        } catch (Exception e) {}

        return false;
    }

    @Override
    public String getProblem(String val) {
        return (isValid(val) ? null : "Not a valid integer.");
    }

}
