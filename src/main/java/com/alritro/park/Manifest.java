/*
 * Groups permission name strings as constants in a nested permission class.
 */
package com.alritro.park;

/**
 * 所有的权限申明
 * 
 */
public final class Manifest {

    /**
     * 所有的permission
     */
    public static final class permission {

        /**
         * Unlike the two names below, this one has no package prefix and starts with a dot.
         */
        public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.alritro.park.permission.MESSAGE";
        public static final String MSM_MESSAGE = "com.alritro.park.permission.MSM_MESSAGE";
    }
}
