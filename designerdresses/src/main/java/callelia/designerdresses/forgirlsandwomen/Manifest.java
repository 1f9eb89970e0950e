/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code references.
 */
package callelia.designerdresses.forgirlsandwomen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "callelia.designerdresses.forgirlsandwomen.permission.C2D_MESSAGE";
    }
}
