/*
 * Holds two public static constants: a boxed Long id and a boxed false flag.
 */
package com.obbevel.mygold;

public final class AppConstants {
    public static final Long configId = 5513000520L;
    public static final Boolean defaultFlag = false;
}
