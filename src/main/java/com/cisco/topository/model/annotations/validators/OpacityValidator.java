/*
 * Accepts integers from 0 to 100 inclusive, so "0" and "100" pass while "-1", "101" and
 * non-numbers fail, with getProblem reporting the range.
 */
package com.cisco.topository.model.annotations.validators;

/**
 * Determines if value is an integer between 0 and 100.
 */
public class OpacityValidator implements IPropertyValidator {

    public static boolean isValid(String val) {
        try {
            int value = Integer.parseInt(val);
            if (value < 0 || value > 100)
                return false;
            return true;
        } catch (Exception e) {}

        return false;
    }

    @Override
    public String getProblem(String val) {
        return (isValid(val) ? null : "Must be a value between 0 and 100, inclusive");
    }

}
