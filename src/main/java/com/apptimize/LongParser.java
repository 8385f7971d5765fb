/*
 * Parses decimal text with Long.valueOf; anything else throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements ValueResolver<Long> {
    @Override
    public Long resolve(String raw) {
        return Long.valueOf(raw);
    }
}
