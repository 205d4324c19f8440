package com.umeng.download.pro;

import java.io.IOException;

/**
 * Checks the type word that opens a chunk of a binary XML file.
 */
public final class ChunkValidator {
    private ChunkValidator() {
    }

    public static void checkChunkType(BinaryReader reader, int expected) throws IOException {
        int type = reader.readInt();
        if (type != expected) {
            throw new IOException("Expected chunk of type 0x" + Integer.toHexString(expected) + ", read 0x"
                    + Integer.toHexString(type));
        }
    }
}
