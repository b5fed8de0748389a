/*
 * Gson object constructor whose construct call returns a new empty ArrayList each time; the
 * constructor ignores its argument.
 */
package com.symevan;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayList;

final class ArrayListFactory
    implements ObjectConstructor
{

    public final Object construct()
    {
        return new ArrayList();
    }

    ArrayListFactory(ConstructorConstructor collectionhost)
    {
    }
}
