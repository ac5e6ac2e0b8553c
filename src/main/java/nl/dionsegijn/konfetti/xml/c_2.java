/*
 * An abstract class whose single static method, a, takes no arguments and does nothing.
 */
package nl.dionsegijn.konfetti.xml;

public abstract class c_2 {

    public static void a() {}
}
