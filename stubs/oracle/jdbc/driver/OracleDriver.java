package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for Oracle's thin driver and the NSAC server, which are not here. It takes
 * jdbc:oracle:thin:user/password@... URLs and opens H2 in Oracle mode instead, with that user and
 * password: the database named by the system property nsac.url, or else an in-memory one filled
 * from stubs/nsac.sql. The host in the URL is never called.
 */
public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String login = url.substring(PREFIX.length(), url.indexOf('@'));
		int slash = login.indexOf('/');
		return DriverManager.getConnection(System.getProperty("nsac.url",
				"jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'stubs/nsac.sql'") + ";MODE=Oracle",
				login.substring(0, slash), login.substring(slash + 1));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url.startsWith(PREFIX);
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
