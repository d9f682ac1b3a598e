/*
 * Opens one JDBC connection through DriverManager when built and hands that same connection to
 * every caller. A failure to connect surfaces as SQLException.
 */
package com.telvozo.data.loader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Session {

    private final Connection connection;

    public Session(String url, String user, String password) throws SQLException {
        connection = DriverManager.getConnection(url, user, password);
    }

    public Connection getConnection() {
        return connection;
    }
}
