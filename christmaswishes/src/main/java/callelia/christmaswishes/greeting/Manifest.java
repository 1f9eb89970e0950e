/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package callelia.christmaswishes.greeting;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE="callelia.christmaswishes.greeting.permission.C2D_MESSAGE";
    }
}
