/*
 * Declares the C2D_MESSAGE permission name as a compile-time string constant that code can refer
 * to.
 */
package com.beldarex.client.cl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.beldarex.client.cl.permission.C2D_MESSAGE";
    }
}
