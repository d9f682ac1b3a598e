/*
 * Runs one SQL string on the session's connection, preparing and closing a new statement on every
 * call while the connection itself stays open. exec returns the update count. list maps each
 * result row through the reader, and find keeps only the first row.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement on a session: the writer sets its parameters (a null writer sets none) and
 * the reader builds one object from each row it returns.
 */
public class PreparedSentence {

    private final Session session;
    private final String sql;
    private final SerializerWrite writer;
    private final SerializerRead reader;

    public PreparedSentence(Session session, String sql, SerializerWrite writer) {
        this(session, sql, writer, null);
    }

    /**
     * The reader may be null only for a sentence run with exec, since list calls it for every row.
     */
    public PreparedSentence(Session session, String sql, SerializerWrite writer, SerializerRead reader) {
        this.session = session;
        this.sql = sql;
        this.writer = writer;
        this.reader = reader;
    }

    public int exec(Object params) throws BasicException {
        try (PreparedStatement stmt = session.getConnection().prepareStatement(sql)) {
            write(stmt, params);
            return stmt.executeUpdate();
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /**
     * Passes null parameters, so it suits a sentence with no writer or no placeholders.
     */
    public List list() throws BasicException {
        return list(null);
    }

    public List list(Object params) throws BasicException {
        try (PreparedStatement stmt = session.getConnection().prepareStatement(sql)) {
            write(stmt, params);
            List<Object> rows = new ArrayList<>();
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    rows.add(reader.readValues(rs));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public Object find(Object params) throws BasicException {
        List rows = list(params);
        // All rows are still read; no match gives null rather than an exception.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * With no writer, the statement runs with no parameters bound.
     */
    private void write(PreparedStatement stmt, Object params) throws SQLException, BasicException {
        if (writer != null) {
            writer.writeValues(stmt, params);
        }
    }
}
