/*
 * Pairs a Gson-canonicalized Type with its raw Class and compares tokens by type structure through
 * $Gson$Types.equals. The hash is computed once at construction, and toString prints the type
 * through $Gson$Types.typeToString.
 */
package com.symevan;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds a canonical {@link Type} together with its raw class.
 */
public final class TypeToken {
    public final Class rawType;
    public final Type type;
    /**
     * Set once in each constructor from the canonical type's hashCode and never recomputed.
     */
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
        this.type = $Gson$Types.canonicalize(actualType);
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = type.hashCode();
    }

    public TypeToken(Type type) {
        // checkNotNull rejects a null type before canonicalization, and of(Type) does nothing but
        // call this constructor.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final boolean equals(Object o) {
        // Any TypeToken with a structurally equal type matches, whichever constructor built it.
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    public static TypeToken of(Type type) {
        return new TypeToken(type);
    }
}
