/*
 * Binds one String as the first parameter of a statement.
 */
package com.telvozo.data.loader;

public final class SerializerWriteString {

    public static final SerializerWrite INSTANCE = (stmt, value) -> stmt.setString(1, (String) value);

    private SerializerWriteString() {
    }
}
