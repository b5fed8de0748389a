/*
 * Gson object constructor whose construct call returns a new empty LinkedHashSet, which keeps
 * insertion order; the constructor ignores its argument.
 */
package com.symevan;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedHashSet;

final class SetFactory implements ObjectConstructor
{
    public final Object construct()
    {
        return new LinkedHashSet();
    }

    SetFactory(ConstructorConstructor collectionhost)
    {
    }
}
