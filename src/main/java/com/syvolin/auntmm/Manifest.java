/*
 * Declares the app's custom permission name as a compile-time string constant.
 */
package com.syvolin.auntmm;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.syvolin.auntmm.permission.JPUSH_MESSAGE";
    }
}
