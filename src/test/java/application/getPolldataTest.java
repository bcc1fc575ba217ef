/*
 * Checks getPolldata's percentages and counts against a fresh H2 database in DB2 mode, filled per
 * test with TestDatabases.insert. It also checks that a failing query throws and prints the
 * driver's error.
 */
package application;

import static application.TestDatabases.insert;
import static application.TestDatabases.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/** getPolldata's queries, through the DB2 stand-in. */
class getPolldataTest {

	/**
	 * TestDatabases.db2 creates the database for ra_user with no suffix, so this password must be
	 * the one given there.
	 */
	private static getPolldata polldata(String password) {
		getPolldata db2 = new getPolldata();
		db2.setUser("ra_user");
		db2.setPassword(password);
		return db2;
	}

	@Test
	void percentagesOfClosedStoresOnTheSussysDate() throws Exception {
		Connection db = TestDatabases.db2("ra_user", "db2pass");
		// Only the SUSSYS parameter sets the date here. OTHER and every row dated 03/04/2026 are
		// there to be left out.
		insert(db, "DCNTRL01.TPRM_CONTROL_PARM", row("SUSSYS", "2026-03-05 RUN"), row("OTHER", "2026-03-04"));
		insert(db, "DSDT0001.TTPS_STR_POL_STAT",
				row(1, "03/05/2026", "C", 2), row(2, "03/05/2026", "O", 2), row(3, "03/05/2026", "O", 2), row(4, "03/05/2026", "O", 2),
				row(1, "03/04/2026", "C", 2), row(2, "03/04/2026", "C", 2),
				row(5, "03/05/2026", "C", 3), row(6, "03/05/2026", "C", 3), row(7, "03/05/2026", "O", 3),
				row(8, "03/04/2026", "C", 5));
		// GID stores: HIER_ELM_02_NBR 7 in the newest structure only
		insert(db, "DCNTRL01.TSTH_STR_HIER", row(1, LocalDate.of(2025, 1, 1)), row(2, LocalDate.of(2026, 1, 1)));
		insert(db, "DCNTRL01.TSHS_STR_HIER_SLS", row(2, 7, 10, "US", "A", 1, 2), row(2, 7, 10, "US", "A", 2, 2),
				row(2, 7, 10, "US", "A", 5, 3), row(2, 7, 10, "US", "A", 7, 3), row(1, 7, 10, "US", "A", 3, 2),
				row(2, 8, 10, "US", "A", 4, 2));
		getPolldata db2 = polldata("db2pass");

		// Time group 2 has one closed store of four on 03/05/2026, giving 25. Group 3 has two of
		// three, 66.666..., which DB2Driver.decimal cuts down rather than rounds, giving 66.66.
		// Group 5 has no row that day, giving 0.
		assertEquals(25.0f, db2.getTG2POLL());
		assertEquals(66.66f, db2.getTG3POLL());
		assertEquals(0.0f, db2.getTG5POLL());
		// Stores 1, 2, 5 and 7 are the GID stores, and 1 and 5 are closed, so 2 of 4 gives 50.
		assertEquals(50.0f, db2.getUS_GID_CLS());
	}

	@Test
	void suspendedAndRaNonPolledCounts() throws Exception {
		Connection db = TestDatabases.db2("ra_user", "db2pass");
		LocalDate yesterday = LocalDate.now().minusDays(1);
		insert(db, "DSDT0001.TSUG_SUS_GRP_TXN", row(11, yesterday, "SN", "A"), row(11, LocalDate.now(), "SN", "B"),
				row(12, yesterday, "SN", "T"), row(13, yesterday, "SX", "A"), row(14, yesterday, "SN", "A"),
				row(26, yesterday, "XX", "A"));
		insert(db, "DCNTRL01.TSTH_STR_HIER", row(2, LocalDate.of(2026, 1, 1)));
		insert(db, "DCNTRL01.TSHS_STR_HIER_SLS", row(2, 7, 10, "US", "A", 21, 2), row(2, 7, 10, "US", "A", 22, 3),
				row(2, 9, 51, "CHINA", "A", 23, 5), row(2, 9, 60, "INDIA", "A", 24, 5), row(2, 7, 10, "US", "A", 25, 1),
				row(2, 7, 10, "US", "A", 26, 2), row(2, 7, 10, "US", "A", 27, 2), row(2, 7, 10, "US", "A", 28, 2),
				row(2, 7, 10, "US", "A", 29, 2));
		insert(db, "DSALES03.TSTO_STR_TOT", row(21, yesterday, "MIS"), row(22, yesterday, "MIS"), row(23, yesterday, "MIS"),
				row(24, yesterday, "MIS"), row(25, yesterday, "MIS"), row(26, yesterday, "MIS"), row(27, yesterday, "MIS"),
				row(28, yesterday, "MIS"), row(29, yesterday, "BAL"), row(21, yesterday.minusDays(1), "MIS"));
		insert(db, "DCNTRL01.TSPC_STR_POLL_CTL", row(27, yesterday));
		insert(db, "DCNTRL01.TSSC_SLS_SUS_CTL", row(28, yesterday));
		getPolldata db2 = polldata("db2pass");

		// Of the suspension rows, only stores 11 and 14 carry type SN with status A, and 2 is
		// expected.
		assertEquals(2.0f, db2.getSUSPENDED_STR_COUNT());
		// The stores here differ in country, time group, total type and control-table entries, and
		// three of them are expected to count.
		assertEquals(3.0f, db2.getRA_NPC());
	}

	@Test
	void aFailedQueryPrintsTheErrorAndFailsInsteadOfReturningThePreviousValue() throws Exception {
		Connection db = TestDatabases.db2("ra_user", "db2pass");
		insert(db, "DSDT0001.TSUG_SUS_GRP_TXN", row(11, LocalDate.now(), "SN", "A"));
		getPolldata db2 = polldata("db2pass");
		// This first call succeeds, so the later failure cannot be masked by a value left over
		// from it.
		assertEquals(1.0f, db2.getSUSPENDED_STR_COUNT());

		// H2's message for a bad login is the text the test then looks for in the captured output.
		db2.setPassword("wrong");
		String printed = TestDatabases.printed(() -> assertThrows(RuntimeException.class, db2::getTG2POLL));
		assertTrue(printed.contains("Wrong user name or password"), printed);
	}
}
