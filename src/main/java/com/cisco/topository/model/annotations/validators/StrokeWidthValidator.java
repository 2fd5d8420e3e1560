/*
 * Accepts only integers of 1 or more, so "1" passes while "0", "-3" and non-numbers fail, with
 * getProblem reporting the rule.
 */
package com.cisco.topository.model.annotations.validators;

/**
 * Determines if value is a positive, non-zero, integer.
 */
public class StrokeWidthValidator implements IPropertyValidator {

    public static boolean isValid(String val) {
        try {
            int value = Integer.parseInt(val);
            return value > 0;
        } catch (Exception e) {}

        return false;
    }

    @Override
    public String getProblem(String val) {
        return (isValid(val) ? null : "Must be a positive non-zero integer.");
    }

}
