/*
 * Turns a System.exit call made by the action into a recorded status: a temporary SecurityManager
 * stores the code and throws, and the previous manager is restored whatever happens.
 */
package com.media.videoeditor;

import java.security.Permission;

/**
 * Runs an action that may end the process (the crash library calls System.exit) and turns that
 * exit into a SecurityException, so the test JVM lives on.
 */
public final class NoExit {
    private NoExit() {
    }

    /** Returns the exit status the action asked for, or null when it did not end the process. */
    public static Integer run(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        final Integer[] status = new Integer[1];
        // All other permission checks pass, so the action and the later reset run unhindered.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // A SecurityException not raised by an exit is passed on.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
