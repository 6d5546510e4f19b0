/*
 * Holds the app's push-receive permission name as a constant string for code to reference.
 */
package com.talrotix.aqqd;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.talrotix.aqqd.permission.MIPUSH_RECEIVE";

    }

}
