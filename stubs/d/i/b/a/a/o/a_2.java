// Stand-in for the ads SDK's listener of its initialisation (that SDK is not on Maven Central).
package d.i.b.a.a.o;

/**
 * Told when the ads SDK has been initialised.
 */
public abstract class a_2 {
    public abstract void a();
}
