package application;

import static application.TestDatabases.insert;
import static application.TestDatabases.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/** GetDataFromNsac's counts, through the Oracle (NSAC) stand-in. */
class GetDataFromNsacTest {

	private static GetDataFromNsac nsac(String password) {
		GetDataFromNsac two = new GetDataFromNsac();
		two.setUser("ra_user");
		two.setOpswd(password);
		return two;
	}

	/** One store of each row: its time group, company, sales date and poll indicator. */
	private static void stores(Connection db, LocalDate businessDate, Object[]... stores) throws Exception {
		insert(db, "SYS_VARIABLES", row("SACSYS", businessDate), row("OTHER", businessDate.plusDays(9)));
		insert(db, "REVGAP.HIER_STRUCTURE", row("P01", LocalDate.of(2025, 1, 1)));
		insert(db, "ORG_HIERARCHY", row("4", 10, "US"), row("4", 51, "CHINA"), row("4", 60, "INDIA"));
		for (int store = 0; store < stores.length; store++) {
			insert(db, "REVGAP.STORES", row(store, stores[store][0]));
			insert(db, "MV_STORE_HIERARCHY", row("P01", store, stores[store][1]));
			insert(db, "REVGAP.SAC_STORE_DAY", row(store, stores[store][2], stores[store][3]));
		}
	}

	@Test
	void projectedStoresOfTheDayBeforeTheBusinessDate() throws Exception {
		LocalDate day = LocalDate.of(2026, 3, 5);
		stores(TestDatabases.nsac("ra_user", "nsacpass"), day.plusDays(1),
				row("2", 10, day, "P"), row("3", 10, day, "I"), row("2", 10, day, "AE"), row("3", 10, day, "X"),
				row("2", 10, day.minusDays(1), "P"), row("1", 10, day, "P"),
				row("5", 51, day, "PE"), row("5", 60, day, "I"));
		GetDataFromNsac two = nsac("nsacpass");

		assertEquals(3, two.getNA_PROJ_COUNT());
		assertEquals(2, two.getASIA_PROJ_COUNT());
	}

	@Test
	void egiCgiNonPollsOfGroupFiveOutsideTheListedCompaniesAndGroupOne() throws Exception {
		LocalDate today = LocalDate.now();
		stores(TestDatabases.nsac("ra_user", "nsacpass"), today.plusDays(1),
				row("5", 60, today, "P"), row("5", 51, today, "P"), row("5", 58, today, "I"), row("1", 51, today, "I"),
				row("1", 10, today, "AE"), row("1", 10, today.minusDays(1), "P"), row("2", 10, today, "P"),
				row("1", 10, today.plusDays(1), "P"));

		assertEquals(3, nsac("nsacpass").getEGI_CGI_NPC());
	}

	@Test
	void aFailedQueryPrintsTheErrorAndKeepsThePreviousValue() throws Exception {
		LocalDate day = LocalDate.of(2026, 3, 5);
		stores(TestDatabases.nsac("ra_user", "nsacpass"), day.plusDays(1), row("2", 10, day, "P"), row("5", 10, day, "P"),
				row("5", 10, day, "P"));
		GetDataFromNsac two = nsac("nsacpass");
		assertEquals(1, two.getNA_PROJ_COUNT());

		two.setOpswd("wrong");
		int[] asia = new int[1];
		String printed = TestDatabases.printed(() -> asia[0] = two.getASIA_PROJ_COUNT());
		assertEquals(1, asia[0]);
		assertTrue(printed.contains("Wrong user name or password"), printed);
	}
}
