package com.symevan;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds a canonical {@link Type} together with its raw class.
 */
public final class TypeToken {
    public final Class rawType;
    public final Type type;
    private int hash;

    /**
     * Reads the type from the first type argument of the generic superclass.
     */
    protected TypeToken() {
        Type superClass = this.getClass().getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        Type actualType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        this.type = Types.canonicalize(actualType);
        this.rawType = Types.getRawType(this.type);
        this.hash = type.hashCode();
    }

    public TypeToken(Type type) {
        this.type = Types.canonicalize((Type) Preconditions.checkNotNull(type));
        this.rawType = Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken && Types.typeEquals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final String toString() {
        return Types.typeToString(this.type);
    }

    public static TypeToken of(Type type) {
        return new TypeToken(type);
    }
}
