/*
 * Declares an empty public class with no fields or methods.
 */
package com.obbevel.mygold;

public class EmptyHolderA {
}
