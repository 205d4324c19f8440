/*
 * Walks an APK's binary manifest chunk by chunk. open reads the file header and the string pool,
 * and each next() reads a chunk's type and byte size, stopping at a start tag, end tag or text and
 * skipping any other chunk. Only a start tag's attributes are kept, five words each, and the
 * getters index into them and look strings up in the pool. open must come before next.
 */
package com.umeng.download.pro;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A pull parser of the binary XML that AndroidManifest.xml becomes inside an APK: next() gives 1 at the end of the
 * document, 2 at a start tag, 3 at an end tag and 4 at text; a start tag's attributes are read by index.
 */
public class AxmlParser {
    private static final int CHUNK_XML_FILE = 0x00080003;
    private static final int CHUNK_RESOURCE_IDS = 0x00080180;
    private static final int CHUNK_START_NAMESPACE = 0x00100100;
    private static final int CHUNK_END_NAMESPACE = 0x00100101;
    private static final int CHUNK_START_TAG = 0x00100102;
    private static final int CHUNK_END_TAG = 0x00100103;
    private static final int CHUNK_TEXT = 0x00100104;
    private static final int ATTRIBUTE_WORDS = 5;

    private BinaryReader reader;
    private StringPool strings;
    private int[] attributes = new int[0];

    public void open(InputStream in) throws IOException {
        close();
        reader = new BinaryReader(in);
        ChunkValidator.checkChunkType(reader, CHUNK_XML_FILE);
        // Discards the file's total size, since chunks are read until the stream ends.
        reader.readInt();
        strings = StringPool.parse(reader);
    }

    public int next() throws IOException {
        while (true) {
            int type;
            try {
                type = reader.readInt();
            } catch (EOFException end) {
                return 1;
            }
            int size = reader.readInt();
            switch (type) {
                case CHUNK_START_TAG: {
                    // The body is read by its fixed layout, not by size: four words are skipped
                    // and one discarded, the attribute count is the low 16 bits of the next word,
                    // and one more word is discarded. Then five words are read per attribute, so a
                    // count of 3 reads 15 words.
                    reader.skipInts(4);
                    reader.readInt();
                    int count = reader.readInt() & 0xFFFF;
                    reader.readInt();
                    attributes = reader.readIntArray(count * ATTRIBUTE_WORDS);
                    return 2;
                }
                case CHUNK_END_TAG:
                    // The size covers the two header words already read, so a 24-byte chunk skips
                    // 6 - 2 = 4 more words.
                    reader.skipInts(size / 4 - 2);
                    return 3;
                case CHUNK_TEXT:
                    reader.skipInts(size / 4 - 2);
                    return 4;
                case CHUNK_RESOURCE_IDS:
                case CHUNK_START_NAMESPACE:
                case CHUNK_END_NAMESPACE:
                default:
                    reader.skipInts(size / 4 - 2);
                    break;
            }
        }
    }

    public int getAttributeCount() {
        return attributes.length / ATTRIBUTE_WORDS;
    }

    public String getAttributeName(int index) {
        return strings.getString(attributes[index * ATTRIBUTE_WORDS + 1]);
    }

    public int getAttributeValueType(int index) {
        return attributes[index * ATTRIBUTE_WORDS + 3] >>> 24;
    }

    public int getAttributeValueData(int index) {
        return attributes[index * ATTRIBUTE_WORDS + 4];
    }

    public String getAttributeValue(int index) {
        int raw = attributes[index * ATTRIBUTE_WORDS + 2];
        return strings.getString(raw >= 0 ? raw : getAttributeValueData(index));
    }

    public void close() throws IOException {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
