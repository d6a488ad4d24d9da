/*
 * Exposes the app's custom message permission name as a string constant.
 */
package com.selnezo.gcs;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.selnezo.gcs.permission.JPUSH_MESSAGE";
    }
}
