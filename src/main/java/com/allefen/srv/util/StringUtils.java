/*
 * Cuts a string into consecutive fixed-size pieces with the remainder last: split("abcdefg", 3)
 * gives abc, def and g, and an empty string gives one empty piece.
 */
package com.allefen.srv.util;

public final class StringUtils {

    static public String[] split(String str, int chunkSize) {

        if (str == null) {
            throw new IllegalArgumentException("str can't be null");
        }
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("chunkSize must be a positive integer");
        }

        int stringLength = str.length();
        int arraySize = stringLength / chunkSize;
        // Rounds the count up, so 7 characters in chunks of 3 need 2 plus 1, that is 3 chunks.
        if( stringLength % chunkSize > 0 ) arraySize++;
        if( arraySize == 0) arraySize = 1;
                // Number of chunks needed, at least one
        String[] chunks = new String[arraySize];

        for( int x = 0; x < arraySize; x++ ) {
            int start = x * chunkSize;
            int end = Math.min(start + chunkSize, stringLength);
            chunks[x] = str.substring(start, end);
        }

        return chunks;
    }
}
