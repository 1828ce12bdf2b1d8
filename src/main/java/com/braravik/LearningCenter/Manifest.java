/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.braravik.LearningCenter;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.braravik.LearningCenter.permission.JPUSH_MESSAGE";
    }
}
