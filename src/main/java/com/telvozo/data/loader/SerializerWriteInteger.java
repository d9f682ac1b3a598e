/*
 * Binds one Integer as the first parameter; a null value fails on unboxing.
 */
package com.telvozo.data.loader;

public final class SerializerWriteInteger {

    public static final SerializerWrite INSTANCE = (stmt, value) -> stmt.setInt(1, (Integer) value);

    private SerializerWriteInteger() {
    }
}
