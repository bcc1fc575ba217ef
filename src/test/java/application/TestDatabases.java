/*
 * Gives each test its own H2 in-memory database, built from one of the two scripts and emptied,
 * and points db2.url or nsac.url at it. DB2Driver and OracleDriver then open that same database.
 * insert, row and stores fill it, and printed captures console output.
 */
package application;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A test's own H2 database for a stand-in: the stand-in's tables, emptied, with the setting
 * (db2.url or nsac.url) pointed at it.
 */
class TestDatabases {
	private static int count;

	static Connection open(String setting, String mode, String script, String user, String password) throws SQLException {
		// A new name per call keeps tests apart. DB_CLOSE_DELAY=-1 keeps the database alive after
		// connections close, so later connections from the code under test find the same rows.
		String url = "jdbc:h2:mem:test" + (++count) + ";DB_CLOSE_DELAY=-1";
		// The property holds the URL without MODE, since both drivers append their own.
		System.setProperty(setting, url);
		// This first connection creates the database, so this user and password become its login
		// and later connections must match them.
		Connection connection = DriverManager.getConnection(url + ";MODE=" + mode, user, password);
		try (Statement st = connection.createStatement()) {
			st.execute("RUNSCRIPT FROM '" + script + "'");
			List<String> tables = new ArrayList<>();
			ResultSet rs = st.executeQuery("SELECT TABLE_SCHEMA, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'");
			while (rs.next()) {
				tables.add(rs.getString(1) + "." + rs.getString(2));
			}
			// Truncating every table keeps the script's schema but drops its rows, so each test
			// sees only what it inserts.
			for (String table : tables) {
				st.execute("TRUNCATE TABLE " + table);
			}
		}
		return connection;
	}

	static Connection db2(String user, String password) throws SQLException {
		return open("db2.url", "DB2", "stubs/db2.sql", user, password);
	}

	static Connection nsac(String user, String password) throws SQLException {
		return open("nsac.url", "Oracle", "stubs/nsac.sql", user + "_ts", password);
	}

	static Object[] row(Object... values) {
		return values;
	}

	/**
	 * The placeholder count comes from the first row, so every row needs that many values. A call
	 * with no rows fails on rows[0].
	 */
	static void insert(Connection connection, String table, Object[]... rows) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO " + table + " VALUES (" + "?, ".repeat(rows[0].length - 1) + "?)")) {
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					ps.setObject(i + 1, row[i]);
				}
				ps.executeUpdate();
			}
		}
	}

	/**
	 * NSAC rows: SACSYS's business date, and one store of each row, with its time group, company, sales
	 * date and poll indicator.
	 */
	static void stores(Connection db, LocalDate businessDate, Object[]... stores) throws SQLException {
		// OTHER sits beside SACSYS with another date, so only a lookup by name yields the business
		// date.
		insert(db, "SYS_VARIABLES", row("SACSYS", businessDate), row("OTHER", businessDate.plusDays(9)));
		insert(db, "REVGAP.HIER_STRUCTURE", row("P01", LocalDate.of(2025, 1, 1)));
		insert(db, "ORG_HIERARCHY", row("4", 10, "US"), row("4", 51, "CHINA"), row("4", 60, "INDIA"));
		// The loop index serves as the store number that links the three tables.
		for (int store = 0; store < stores.length; store++) {
			insert(db, "REVGAP.STORES", row(store, stores[store][0]));
			insert(db, "MV_STORE_HIERARCHY", row("P01", store, stores[store][1]));
			insert(db, "REVGAP.SAC_STORE_DAY", row(store, stores[store][2], stores[store][3]));
		}
	}

	/** What the call prints on System.out and System.err. */
	static String printed(Runnable call) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(bytes, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			call.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString();
	}
}
