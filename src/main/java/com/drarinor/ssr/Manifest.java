package com.drarinor.ssr;

public final class Manifest {
    /**
     * Permission name strings under the com.drarinor.ssr package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.drarinor.ssr.permission.C2D_MESSAGE";
        public static final String ssr="com.drarinor.ssr";
    }
}
