/*
 * Gson object constructor whose construct call returns a new empty LinkedList each time; the
 * constructor ignores its argument.
 */
package com.symevan;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedList;

final class LinkedListFactory
    implements ObjectConstructor
{

    public final Object construct()
    {
        return new LinkedList();
    }

    LinkedListFactory(ConstructorConstructor collectionhost)
    {
    }
}
