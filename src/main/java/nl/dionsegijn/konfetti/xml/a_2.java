/*
 * Declares an abstract class in this package that has no members at all.
 */
package nl.dionsegijn.konfetti.xml;

public abstract class a_2 {
}
