/*
 * Lets a subclass bind statement parameters by index. SerializerWriteParams calls the
 * package-private writeValues(stmt), which stores the statement and then runs the subclass's
 * writeValues().
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The parameters of one statement: writeValues() sets them by index on the statement being
 * prepared.
 */
public abstract class DataParams {

    /**
     * This is set only by writeValues(PreparedStatement), so the set methods work only when called
     * from inside the subclass's writeValues().
     */
    private PreparedStatement stmt;

    public abstract void writeValues() throws BasicException;

    void writeValues(PreparedStatement stmt) throws BasicException {
        this.stmt = stmt;
        writeValues();
    }

    public void setInt(int index, int value) throws BasicException {
        setObject(index, value);
    }

    public void setString(int index, String value) throws BasicException {
        setObject(index, value);
    }

    public void setDouble(int index, double value) throws BasicException {
        setObject(index, value);
    }

    /**
     * Every setter binds through here using 1-based JDBC indexes; an SQLException comes out
     * wrapped in BasicException.
     */
    private void setObject(int index, Object value) throws BasicException {
        try {
            stmt.setObject(index, value);
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }
}
