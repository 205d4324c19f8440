/*
 * Gathers several throwables into one checked exception whose stack trace joins each cause's
 * frames, followed by the frames of that cause's own getCause() chain. The constructor builds this
 * flattened trace at once. The first frame of every flattened throwable has its class name field
 * rewritten to carry that throwable's message, which marks where each one begins in the joined
 * trace.
 */
package com.bytedance.sdk.openadsdk.preload.chain.error;

import java.util.ArrayList;
import java.util.List;

public class CompositeException extends Exception {
    private List<Throwable> causes;
    public CompositeException(List<Throwable> causes) {
        this.causes = causes;
        // With a null or empty list the exception keeps the stack trace filled in for this
        // constructor call.
        if (causes == null || causes.isEmpty()) {
            return;
        }
        List<StackTraceElement> stackTrace = new ArrayList<>();
        for (Throwable cause : causes) {
            collectStackTrace(cause, stackTrace);
        }
        // Example: two causes with three frames each and no nested causes give six elements, with
        // elements 0 and 3 carrying the two messages.
        setStackTrace(stackTrace.toArray(new StackTraceElement[stackTrace.size()]));
    }

    /**
     * Appends the throwable's frames in order, then recurses into its getCause(); the recursion
     * ends at the first null cause.
     */
    private void collectStackTrace(Throwable cause, List<StackTraceElement> stackTrace) {
        if (cause == null) {
            return;
        }
        StackTraceElement[] selfStackTrace = cause.getStackTrace();
        int length = selfStackTrace.length;
        for (int i = 0; i < length; i++) {
            StackTraceElement element = selfStackTrace[i];
            if (i == 0) {
                String message = cause.getMessage();
                // A null message becomes empty so the concatenation never contains the text
                // "null".
                if (message == null) {
                    message = "";
                }
                stackTrace.add(new StackTraceElement(decodeString("").intern() + message + decodeString("").intern() + element.getClassName(),
                        element.getMethodName(), element.getFileName(), element.getLineNumber()));
            } else {
                stackTrace.add(element);
            }
        }
        collectStackTrace(cause.getCause(), stackTrace);
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x316f5));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x580e3bfd));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe8ae2a46));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
