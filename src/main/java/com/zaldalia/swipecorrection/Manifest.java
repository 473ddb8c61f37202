/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.zaldalia.swipecorrection;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.zaldalia.swipecorrection.permission.C2D_MESSAGE";
    }
}
