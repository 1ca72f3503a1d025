/*
 * Holds one shared ConstructorGuard, created when this class is initialized.
 */
package com.weldenia.ghinwa2016;

final class GuardHolder
{
    public static final ConstructorGuard guardInstance = new ConstructorGuard((byte) 0);
}
