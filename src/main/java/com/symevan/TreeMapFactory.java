/*
 * Gson object constructor whose construct call returns a new empty TreeMap each time; the
 * constructor ignores its argument.
 */
package com.symevan;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.TreeMap;

final class TreeMapFactory
    implements ObjectConstructor
{

    public final Object construct()
    {
        return new TreeMap();
    }

    TreeMapFactory(ConstructorConstructor collectionhost)
    {
    }
}
