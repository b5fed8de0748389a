package com.symevan;

import java.util.LinkedHashSet;

final class SetFactory implements Factory
{
    public final Object create()
    {
        return new LinkedHashSet();
    }

    SetFactory(CollectionHost collectionhost)
    {
    }
}
