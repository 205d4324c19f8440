/*
 * Parses and formats HTTP status lines as a protocol, a numeric code and a reason message. parse
 * checks a prefix, takes the protocol version from a fixed character position, reads a three-digit
 * code and an optional message after a space, and throws ProtocolException on any malformed line.
 * fromResponse builds the same value from an OkHttp Response, and toString rebuilds the line text
 * from the fields.
 */
package com.umeng.download.pro;

import java.io.IOException;

import okhttp3.Protocol;
import okhttp3.Response;
import java.net.ProtocolException;

public final class StatusLine {

    public final Protocol protocol;
    public final int code;
    public final String message;

    /** Decodes an obfuscated string literal. */
    private static String decodeLiteral(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (true) {
            int index = i;
            if (index >= chars.length) {
                break;
            }
            // For example, index 6 gives slot 2, and index 7 gives slot 3, the complement case.
            int slot = index % 4;
            if (slot == 0) {
                sb.append((char) (chars[index] ^ 0x34192));
            } else if (slot == 1) {
                sb.append((char) (chars[index] ^ 0x581cc43a));
            } else if (slot != 2) {
                sb.append((char) (~chars[index]));
            } else {
                sb.append((char) (chars[index] ^ 0x1c30d4a7));
            }
            i = index + 1;
        }
        return sb.toString();
    }

    /**
     * Every rejection throws ProtocolException with the offending line appended, so callers see
     * the raw input in the message.
     */
    public static StatusLine parse(String line) throws IOException {
        Protocol protocol;
        String message;
        String empty = "";
        int i;
        if (line.startsWith(decodeLiteral(empty).intern())) {
            // In this branch the code starts at index 9, which requires a space at index 8 and at
            // least nine characters.
            i = 9;
            if (line.length() < 9 || line.charAt(8) != ' ') {
                String encoded = "";
                throw new ProtocolException(decodeLiteral(encoded).intern() + line);
            } else if (line.charAt(7) - '0' == 0) {
                protocol = Protocol.HTTP_1_0;
            } else if (line.charAt(7) - '0' == 1) {
                protocol = Protocol.HTTP_1_1;
            } else {
                String encoded = "";
                throw new ProtocolException(decodeLiteral(encoded).intern() + line);
            }
        } else if (line.startsWith(decodeLiteral(empty).intern())) {
            protocol = Protocol.HTTP_1_0;
            // In this branch the protocol is fixed and the code starts at index 4.
            i = 4;
        } else {
            String encoded = "";
            throw new ProtocolException(decodeLiteral(encoded).intern() + line);
        }
        // The code takes exactly three characters, [i, i+3); with i = 9 that is indices 9 to 11,
        // so codeEnd is 12.
        int codeEnd = i + 3;
        if (line.length() < codeEnd) {
            String encoded = "";
            throw new ProtocolException(decodeLiteral(encoded).intern() + line);
        }
        try {
            // A non-numeric code throws NumberFormatException, which the catch below turns into
            // ProtocolException.
            int parseInt = Integer.parseInt(line.substring(i, codeEnd));
            if (line.length() <= codeEnd) {
                // A line that ends right after the code gets the local empty string, never null.
                message = empty;
            } else if (line.charAt(codeEnd) == ' ') {
                // Skips the separating space: with i = 9 the message starts at index 13.
                message = line.substring(i + 4);
            } else {
                String encoded = "";
                throw new ProtocolException(decodeLiteral(encoded).intern() + line);
            }
            return new StatusLine(protocol, parseInt, message);
        } catch (NumberFormatException e) {
            String encoded = "";
            throw new ProtocolException(decodeLiteral(encoded).intern() + line);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String str = "";
        // Writes the protocol prefix, picked by comparing protocol with HTTP_1_0, followed by a
        // space and the code.
        sb.append(this.protocol == Protocol.HTTP_1_0 ? decodeLiteral(str).intern() : decodeLiteral(str).intern());
        sb.append(' ');
        sb.append(this.code);
        // parse never yields a null message, but the constructor and fromResponse store whatever
        // they are given, so null is checked here.
        if (this.message != null) {
            sb.append(' ');
            sb.append(this.message);
        }
        return sb.toString();
    }

    public static StatusLine fromResponse(Response response) {
        // Copies the response's protocol, code and message as they are, with no validation.
        return new StatusLine(response.protocol(), response.code(), response.message());
    }

    public StatusLine(Protocol protocol, int code, String message) {
        this.protocol = protocol;
        this.code = code;
        this.message = message;
    }
}
