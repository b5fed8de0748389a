package com.symevan;

import java.util.LinkedList;

final class LinkedListFactory
    implements Factory
{

    public final Object create()
    {
        return new LinkedList();
    }

    LinkedListFactory(CollectionHost collectionhost)
    {
    }
}
