package com.symevan;

import java.util.ArrayList;

final class ArrayListFactory
    implements Factory
{

    public final Object create()
    {
        return new ArrayList();
    }

    ArrayListFactory(CollectionHost collectionhost)
    {
    }
}
