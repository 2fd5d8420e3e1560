/*
 * Maps enum constants to text through nameOf. nameOf defaults to toString(), and subclasses may
 * override it to use name(). unmarshal scans the constants for the one whose nameOf equals the
 * text exactly, so case matters.
 */
package com.cisco.topository.model.adapters;

/**
 * Writes an enumeration constant as its toString() spelling and reads it back by that spelling.
 */
public abstract class EnumAdapter<E extends Enum<E>> extends AbstractStringAdapter<E> {

    private final Class<E> enumClass;

    protected EnumAdapter(Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    protected String nameOf(E constant) {
        return constant.toString();
    }

    public String marshal(E constant) {
        return constant != null ? nameOf(constant) : null;
    }

    public E unmarshal(String text) {
        if (text == null) {
            return null;
        }
        for (E constant : enumClass.getEnumConstants()) {
            if (nameOf(constant).equals(text)) {
                return constant;
            }
        }
        // Unknown text throws instead of reading as null, so a misspelt value fails the read.
        throw new IllegalArgumentException("No " + enumClass.getSimpleName() + " named " + text);
    }
}
