/*
 * Package code can create it only through the byte constructor, whose argument is ignored.
 */
package com.weldenia.ghinwa2016;

public final class ConstructorGuard
{
    private ConstructorGuard()
    {
    }

    ConstructorGuard(byte marker)
    {
        this();
    }
}
