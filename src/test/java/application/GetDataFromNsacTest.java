/*
 * Checks the counts that GetDataFromNsac reads from the NSAC database. Each test fills a fresh H2
 * database through TestDatabases.stores, then builds a GetDataFromNsac with a user and password
 * and compares its getters with the counts the rows should give. The last test also checks that a
 * failing query throws and prints the driver's error.
 */
package application;

import static application.TestDatabases.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/** GetDataFromNsac's counts, through the Oracle (NSAC) stand-in. */
class GetDataFromNsacTest {

	/**
	 * The database was created for ra_user_ts, because TestDatabases.nsac adds the suffix. A
	 * password other than the one it was created with makes the connection fail, and the last test
	 * relies on that.
	 */
	private static GetDataFromNsac nsac(String password) {
		GetDataFromNsac nsac = new GetDataFromNsac();
		nsac.setUser("ra_user");
		nsac.setOpswd(password);
		return nsac;
	}

	@Test
	void projectedStoresOfTheDayBeforeTheBusinessDate() throws Exception {
		// A fixed date works here because stores is given day plus one as SACSYS's business date,
		// so day is the day before it.
		LocalDate day = LocalDate.of(2026, 3, 5);
		TestDatabases.stores(TestDatabases.nsac("ra_user", "nsacpass"), day.plusDays(1),
				row("2", 10, day, "P"), row("3", 10, day, "I"), row("2", 10, day, "AE"), row("3", 10, day, "X"),
				row("2", 10, day.minusDays(1), "P"), row("1", 10, day, "P"),
				row("5", 51, day, "PE"), row("5", 60, day, "I"));
		GetDataFromNsac nsac = nsac("nsacpass");

		assertEquals(3, nsac.getNA_PROJ_COUNT());
		assertEquals(2, nsac.getASIA_PROJ_COUNT());
	}

	@Test
	void egiCgiNonPollsOfGroupFiveOutsideTheListedCompaniesAndGroupOne() throws Exception {
		LocalDate today = LocalDate.now();
		TestDatabases.stores(TestDatabases.nsac("ra_user", "nsacpass"), today.plusDays(1),
				row("5", 60, today, "P"), row("5", 51, today, "P"), row("5", 58, today, "I"), row("1", 51, today, "I"),
				row("1", 10, today, "AE"), row("1", 10, today.minusDays(1), "P"), row("2", 10, today, "P"),
				row("1", 10, today.plusDays(1), "P"));

		// Today's date is needed here, and stores is again handed the following day as the
		// business date.
		assertEquals(3, nsac("nsacpass").getEGI_CGI_NPC());
	}

	@Test
	void aFailedQueryPrintsTheErrorAndFailsInsteadOfReturningThePreviousValue() throws Exception {
		LocalDate day = LocalDate.of(2026, 3, 5);
		TestDatabases.stores(TestDatabases.nsac("ra_user", "nsacpass"), day.plusDays(1),
				row("2", 10, day, "P"), row("5", 10, day, "P"), row("5", 10, day, "P"));
		GetDataFromNsac nsac = nsac("nsacpass");
		// Only the time-group-2 row is expected to count here; the two company-10 rows of time
		// group 5 are not.
		assertEquals(1, nsac.getNA_PROJ_COUNT());

		nsac.setOpswd("wrong");
		String printed = TestDatabases.printed(() -> assertThrows(RuntimeException.class, nsac::getASIA_PROJ_COUNT));
		assertTrue(printed.contains("Wrong user name or password"), printed);
	}
}
