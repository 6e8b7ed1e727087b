/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package jp.obdelor.a12016412.lite;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "jp.obdelor.a12016412.lite.permission.C2D_MESSAGE";
    }
}
