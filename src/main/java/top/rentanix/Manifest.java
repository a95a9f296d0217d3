/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant for code to reference.
 */
package top.rentanix;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "top.rentanix.permission.C2D_MESSAGE";
    }
}
