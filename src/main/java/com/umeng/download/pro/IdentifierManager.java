/*
 * Provides static entry points around the IdentifierClient singleton. init must run first: it
 * records in IdentifierState whether the service package is available and marks the state
 * initialised. Until then, isSupported and getOaid throw RuntimeException. getOaid passes the
 * application context and a fixed key to getIdentifier, so it must also run off the main thread.
 */
package com.umeng.download.pro;

import android.content.Context;

public class IdentifierManager {

    public static boolean isSupported() {
        if (!IdentifierState.initialized) {
            throw new RuntimeException(decodeString("").intern());
        }
        return IdentifierState.supported;
    }

    public static void init(Context c) {
        // Uses the application context so no shorter-lived context is held. Calling init again
        // repeats the availability check.
        IdentifierState.supported = IdentifierClient.InstanceHolder.INSTANCE.isServiceAvailable(c.getApplicationContext());
        IdentifierState.initialized = true;
    }

    public static String getOaid(Context c) {
        if (!IdentifierState.initialized) {
            throw new RuntimeException(decodeString("").intern());
        }
        return IdentifierClient.InstanceHolder.INSTANCE.getIdentifier(c.getApplicationContext(), decodeString("").intern());
    }

    /**
     * Positional XOR and invert transform over each char, with this class's keys.
     */
    private static String decodeString(String content) {
        StringBuilder builder = new StringBuilder();
        char[] arrays = content.toCharArray();
        for (int index = 0; index < arrays.length; ++index) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (arrays[index] ^ 0x4388f));
                    break;
                case 1:
                    builder.append((char) (arrays[index] ^ 0x5872b8c6));
                    break;
                case 2:
                    builder.append((char) (arrays[index] ^ 0x8723853a));
                    break;
                default:
                    builder.append((char) ~arrays[index]);
                    break;
            }

        }
        return builder.toString();
    }
}
