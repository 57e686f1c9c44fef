/*
 * Holds one custom permission name as a constant in a nested permission class.
 */
package de.my.mybrowser;

public final class Manifest {
    public final static class permission {
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "de.my.mybrowser.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
