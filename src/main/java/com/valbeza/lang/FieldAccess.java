package com.valbeza.lang;

import java.lang.reflect.Field;

/**
 * Gives another class reflective access to an object's own fields, which may be private to it.
 */
public interface FieldAccess {

    public Field[] getDeclaredFields();

    public Field getDeclaredField(String name) throws NoSuchFieldException;

    /** Returns the value of the field in the implementing object. */
    public Object getFieldObject(Field field);
}
