/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant for code.
 */
package callelia.manhairstyle.stylishhairtrends;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "callelia.manhairstyle.stylishhairtrends.permission.C2D_MESSAGE";
	}
}
