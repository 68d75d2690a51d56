/*
 * Declares the app's custom C2D_MESSAGE permission name as a nested string constant.
 */
package chat.see.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "chat.see.android.permission.C2D_MESSAGE";
    }
}
