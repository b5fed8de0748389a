package com.symevan;

import java.util.TreeMap;

final class TreeMapFactory
    implements Factory
{

    public final Object create()
    {
        return new TreeMap();
    }

    TreeMapFactory(CollectionHost collectionhost)
    {
    }
}
