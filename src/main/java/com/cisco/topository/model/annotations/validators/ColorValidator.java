/*
 * Treats a string as a valid color exactly when RGBColor.fromHexString accepts it; any exception
 * it throws means invalid, and getProblem turns that into a message.
 */
package com.cisco.topository.model.annotations.validators;

import com.cisco.topository.model.RGBColor;

/**
 * Validates the value is a valid RGB Color.
 *
 */
public class ColorValidator implements IPropertyValidator {

    public static boolean isValid(String val) {
        try {
            RGBColor.fromHexString(val);
            return true;
        } catch (Exception e) {}

        return false;
    }

    @Override
    public String getProblem(String val) {
        return (isValid(val) ? null : "Not a valid color.");
    }

}
