package com.ibm.db2.jcc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for IBM's DB2 driver and the DB2 server, which are not here. It takes jdbc:db2: URLs and
 * opens H2 in DB2 mode instead: the database named by the system property db2.url, or else an
 * in-memory one filled from stubs/db2.sql. The DB2 host in getPolldata is never called.
 */
public class DB2Driver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = DriverManager.getConnection(System.getProperty("db2.url",
				"jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'stubs/db2.sql'") + ";MODE=DB2", info);
		// the DB2 spellings that H2 lacks
		try (Statement st = h2.createStatement()) {
			st.execute("CREATE ALIAS IF NOT EXISTS DECIMAL FOR 'com.ibm.db2.jcc.DB2Driver.decimal'");
			st.execute("CREATE ALIAS IF NOT EXISTS DOUBLE FOR 'com.ibm.db2.jcc.DB2Driver.toDouble'");
			st.execute("CREATE ALIAS IF NOT EXISTS VARCHAR_FORMAT FOR 'com.ibm.db2.jcc.DB2Driver.varcharFormat'");
		}
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					if (method.getName().equals("prepareStatement")) {
						args[0] = ((String) args[0]).replaceAll("(?i)\\s+concat\\s+", " || ");
					}
					try {
						return method.invoke(h2, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/** DECIMAL(x, p, s): x cut to s places, as DB2 does. */
	public static BigDecimal decimal(double x, int precision, int scale) {
		return BigDecimal.valueOf(x).setScale(scale, RoundingMode.DOWN);
	}

	public static double toDouble(double x) {
		return x;
	}

	/** VARCHAR_FORMAT(string, 'MM/DD/YYYY') of a date string such as 2026-12-16. */
	public static String varcharFormat(String date, String format) {
		return LocalDate.parse(date.trim()).format(DateTimeFormatter.ofPattern(format.replace("DD", "dd").replace("YYYY", "yyyy")));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:db2:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
