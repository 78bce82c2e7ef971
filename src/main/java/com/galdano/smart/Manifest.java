package com.galdano.smart;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name is generated from the manifest, so change it there, not here.
         */
        public static final String JPUSH_MESSAGE="com.galdano.smart.permission.JPUSH_MESSAGE";
    }
}
