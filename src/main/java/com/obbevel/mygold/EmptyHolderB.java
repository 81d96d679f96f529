/*
 * Declares an empty final class with no fields or methods.
 */
package com.obbevel.mygold;

public final class EmptyHolderB {
}
