/*
 * A JsonValueReader performs the promotion itself; any other JsonReader has its cached peeked code
 * rewritten in place.
 */
package com.symevan;

import java.io.IOException;

final class NameTokenAdapter extends TokenAdapter {
    /**
     * Makes the pending property name readable as a value.
     */
    @Override
    public final void read(JsonReader reader) throws IOException {
        if (reader instanceof JsonValueReader) {
            ((JsonValueReader) reader).promoteNameToValue();
            return;
        }
        // A peeked value of 0 is first replaced by JsonReader.peekToken's result. Codes 13, 12 and
        // 14 then become 9, 8 and 10, and any other code throws with the path, line and column.
        int token = reader.peeked;
        if (token == 0) {
            token = JsonReader.peekToken(reader);
        }
        if (token == 13) {
            reader.peeked = 9;
        } else if (token == 12) {
            reader.peeked = 8;
        } else if (token == 14) {
            reader.peeked = 10;
        } else {
            throw new IllegalStateException(new StringBuilder("Expected a name but was ").append(reader.getPath()).append("  at line ").append(JsonReader.getLineNumber(reader)).append(" column ").append(reader.getColumnNumber()).toString());
        }
    }
}
