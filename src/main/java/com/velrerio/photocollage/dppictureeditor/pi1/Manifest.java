/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velrerio.photocollage.dppictureeditor.pi1.permission.C2D_MESSAGE";
    }
}
