/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.valrorio.happyrabbit;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.valrorio.happyrabbit.permission.JPUSH_MESSAGE";
    }
}
