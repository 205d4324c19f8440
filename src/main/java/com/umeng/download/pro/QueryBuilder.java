/*
 * Assembles SQL-like text from table and column names using StringBuilder helpers. The top-level
 * builders start from a prefix decoded at run time, append the table name, and pass the column
 * arrays to the append helpers. Those helpers write double-quoted names separated by commas and
 * return the same builder, so calls can chain. appendPlaceholders writes a decoded fragment at
 * every position except the last, which gets a single '?'. Names are written exactly as given,
 * with no escaping.
 */
package com.umeng.download.pro;

public class QueryBuilder {

    /**
     * When selectColumns is null or empty, only the prefix and the table name are written.
     * Otherwise each column is appended with the table name as its prefix.
     */
    public static String buildPlaceholderQuery(String tableName, String[] selectColumns) {
        String fqColumnName = "" + tableName + "";
        StringBuilder builder = (new StringBuilder(decryptText("").intern())).append(fqColumnName);
        if (selectColumns != null && selectColumns.length > 0) {
            builder.append(decryptText("").intern());
            appendPrefixedList(builder, fqColumnName, selectColumns);
        }

        return builder.toString();
    }

    public static StringBuilder appendPlaceholders(StringBuilder builder, int count) {
        // Tracing count 3: positions 0 and 1 get the decoded fragment and position 2 gets '?'. A
        // count of zero or less writes nothing.
        for(int i = 0; i < count; ++i) {
            if (i < count - 1) {
                builder.append(decryptText("").intern());
            } else {
                builder.append('?');
            }
        }

        return builder;
    }

    /**
     * Writes functionName, the double-quoted columnName, a decoded fragment, the quoted values,
     * another fragment, one placeholder per entry in columnValues and a closing parenthesis.
     * columnValues must be non-null because its length is read.
     */
    public static String buildFunctionCall(String functionName, String columnName, String[] columnValues) {
        StringBuilder builder;
        (builder = new StringBuilder(functionName)).append('"');
        builder.append(columnName);
        builder.append('"');
        builder.append(decryptText("").intern());
        appendQuotedArray(builder, columnValues);
        builder.append(decryptText("").intern());
        appendPlaceholders(builder, columnValues.length);
        builder.append(')');
        return builder.toString();
    }

    public static StringBuilder appendQuoted(StringBuilder sb, String s) {
        sb.append('"');
        sb.append(s);
        sb.append('"');
        return sb;
    }

    public static StringBuilder appendQuotedList(StringBuilder sb, String[] list) {
        for(int i = 0; i < list.length; ++i) {
            // Unlike appendQuotedArray, this adds a decoded suffix after each quoted entry, before
            // the comma. Commas go only between entries.
            appendQuoted(sb, list[i]).append(decryptText("").intern());
            if (i < list.length - 1) {
                sb.append(',');
            }
        }

        return sb;
    }

    public static StringBuilder appendPrefixedList(StringBuilder sb, String prefix, String[] list) {
        for(int i = 0; i < list.length; ++i) {
            // Each entry becomes the prefix, a decoded joiner, the name and a closing quote,
            // followed by a decoded suffix.
            appendQuotedPair(sb, prefix, list[i]).append(decryptText("").intern());
            if (i < list.length - 1) {
                sb.append(',');
            }
        }

        return sb;
    }

    /**
     * placeholders must be non-null because appendQuotedList reads its length. selectColumns is
     * optional, as in buildPlaceholderQuery.
     */
    public static String buildQueryWithArgs(String tableName, String[] placeholders, String[] selectColumns) {
        String fqColumnName = "" + tableName + "";
        StringBuilder builder = new StringBuilder(decryptText("").intern());
        builder.append(fqColumnName);
        builder.append(decryptText("").intern());
        appendQuotedList(builder, placeholders);
        if (selectColumns != null && selectColumns.length > 0) {
            builder.append(decryptText("").intern());
            appendPrefixedList(builder, fqColumnName, selectColumns);
        }

        return builder.toString();
    }

    public static StringBuilder appendQuotedArray(StringBuilder builder, String[] list) {
        int count;
        // count is read again from list.length on each test, and the comma check uses it. An empty
        // array writes nothing.
        for(int i = 0; i < (count = list.length); ++i) {
            builder.append('"');
            builder.append(list[i]);
            builder.append('"');
            if (i < count - 1) {
                builder.append(',');
            }
        }

        return builder;
    }

    /**
     * This method writes only the closing double quote itself, and columnName is appended
     * unescaped.
     */
    public static StringBuilder appendQuotedPair(StringBuilder sb, String prefix, String columnName) {
        sb.append(prefix);
        sb.append(decryptText("").intern());
        sb.append(columnName);
        sb.append('"');
        return sb;
    }


    // Decodes strings obfuscated with a position-dependent XOR.
    private static String decryptText(String text) {
        StringBuilder decryptedText = new StringBuilder();
        char[] chars = text.toCharArray();
        // Uses the same per-index rule as the other decoders but with this class's own constants,
        // so the same input gives a different result here than in another class.
        for (int i = 0; i < chars.length; i++) {
            int tmp = i % 4;
            switch (tmp) {
                case 0:
                    decryptedText.append((char) (chars[i] ^ 227376));
                    break;
                case 1:
                    decryptedText.append((char) (chars[i] ^ 1479322875));
                    break;
                case 2:
                    decryptedText.append((char) (chars[i] ^ 1383619336));
                    break;
                default:
                    decryptedText.append((char) (~chars[i]));
            }

        }

        return decryptedText.toString();
    }
}
