/*
 * Escapes text for SQL literals by doubling each single quote, and can also wrap the result in
 * quotes; escapeAndQuote turns null into the bare word NULL.
 */
package com.solvito.android.kksqlite;

import java.nio.charset.Charset;

class SqlStringFormatter {

    private final Charset utf8;
    private final String singleQuote;

    SqlStringFormatter() {
        this.utf8 = Charset.forName("utf-8");
        this.singleQuote = "'";
    }

    String escape(String param) {
        String piece1 = param.replace(singleQuote, singleQuote+singleQuote);
        byte[] bytes = piece1.getBytes();
        return new String(bytes, 0, bytes.length, utf8);
    }

    String escapeAndQuote(String param) {
        // For example, it's becomes 'it''s'.
        return param == null ? "NULL" : singleQuote + escape(param) + singleQuote;
    }
}
