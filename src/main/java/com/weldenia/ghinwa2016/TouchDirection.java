/*
 * Three touch-direction constants; NONE comes first, so its ordinal is 0.
 */
package com.weldenia.ghinwa2016;

public enum TouchDirection
{

    NONE,
    DOWN,
    UP

}
