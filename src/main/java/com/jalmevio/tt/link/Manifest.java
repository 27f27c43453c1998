/*
 * Holds the custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.jalmevio.tt.link;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.jalmevio.tt.link.permission.JPUSH_MESSAGE";
    }
}
