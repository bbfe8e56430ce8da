/*
 * Holds the name string of the app's C2D_MESSAGE permission as a constant.
 */
package nl.zallabex.trynottolaugh;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="nl.zallabex.trynottolaugh.permission.C2D_MESSAGE";
    }
}
