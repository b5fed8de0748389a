/*
 * Single-method contract that maps a reflected Field to a String name.
 */
package com.symevan;

import java.lang.reflect.Field;

public interface FieldNameResolver {
    String getFieldName(Field field);
}
