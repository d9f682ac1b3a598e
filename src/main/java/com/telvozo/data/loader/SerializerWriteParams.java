/*
 * Hands the statement to a DataParams object, which then binds its own parameters.
 */
package com.telvozo.data.loader;

public final class SerializerWriteParams {

    public static final SerializerWrite INSTANCE = (stmt, params) -> ((DataParams) params).writeValues(stmt);

    private SerializerWriteParams() {
    }
}
