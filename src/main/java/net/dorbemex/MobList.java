/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package net.dorbemex;

public class MobList {
}
