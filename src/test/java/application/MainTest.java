/*
 * Starts the JavaFX toolkit once, runs Main's init and start as the launcher would, and reads the
 * nine gauges back from the window's tiles. user.home points at a temporary folder, so the poll
 * test's NPC_INPUT.txt lands there. The DB2 and NSAC data come from TestDatabases. One test checks
 * the window right after start; the other waits for the timed polls and checks the values they set
 * and then keep.
 */
package application;

import static application.TestDatabases.insert;
import static application.TestDatabases.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.hansolo.medusa.Gauge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dashboard window and its poll, with Main run as the JavaFX launcher runs it. */
class MainTest {

	/** The nine captions, with the values that the poll test's rows imply. */
	private static final Map<String, Double> POLLED = new TreeMap<>(Map.of("TimeGroup 2 Polling", 50.0,
			"TimeGroup 3 Polling", 100.0, "TimeGroup 5 Polling", (double) 33.33f, "NA GID STORE CLOSURE", 75.0,
			"SUSPENDED STORE COUNT", 5.0, "RA NON-POLLED STORE COUNT", 4.0, "EGI/CGI NON-POLL COUNT", 3.0,
			"PROJECTED STORES NA MARKET", 1.0, "PROJECTED STORES ASIA MARKET", 2.0));

	@TempDir
	static Path home;

	@BeforeAll
	static void startToolkit() {
		System.setProperty("user.home", home.toString());
		// Platform.startup may run only once per JVM, hence @BeforeAll. The empty runnable just
		// brings the FX thread up.
		Platform.startup(() -> { });
	}

	/**
	 * Runs the call on the FX thread and waits up to 20 s. An exception from the call comes back
	 * from get wrapped in an ExecutionException, and a hang ends in a TimeoutException.
	 */
	private static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	private static Stage launch() throws Exception {
		Main main = new Main();
		// init runs on the test thread and start on the FX thread, the same split the JavaFX
		// launcher uses.
		main.init();
		return onFx(() -> {
			Stage stage = new Stage();
			main.start(stage);
			return stage;
		});
	}

	/** Each gauge's value under its caption, as the window shows them. */
	private static Map<String, Double> gauges(Stage stage) throws Exception {
		return onFx(() -> {
			Map<String, Double> values = new TreeMap<>();
			for (Node node : stage.getScene().getRoot().getChildrenUnmodifiable()) {
				List<Node> tile = ((VBox) node).getChildren();
				// Expects each child of the root to be a VBox tile, with the caption Label at
				// index 1 and the Gauge at index 2. Any other layout fails here with a
				// ClassCastException or IndexOutOfBoundsException.
				values.put(((Label) tile.get(1)).getText(), ((Gauge) tile.get(2)).getValue());
			}
			return values;
		});
	}

	@Test
	void opensTheDashboardWithNineGaugesAtZero() throws Exception {
		Stage stage = launch();

		assertEquals("Revenue Accounting Support Mini-Dashboard (1.0) ", stage.getTitle());
		Map<String, Double> zeros = new TreeMap<>();
		POLLED.keySet().forEach(caption -> zeros.put(caption, 0.0));
		// Straight after launch no poll has run yet, so every gauge still holds 0.
		assertEquals(zeros, gauges(stage));
	}

	@Test
	void thePollSetsTheNineGaugesFromNpcInputAndKeepsThemWhenItFails() throws Exception {
		Path input = home.resolve("NPC_INPUT.txt");
		Files.write(input, List.of("ra_user", "nsacpass", "db2pass"));
		LocalDate yesterday = LocalDate.now().minusDays(1), today = LocalDate.now();
		Connection db2 = TestDatabases.db2("ra_user", "db2pass");
		// SUSSYS dates the run 2026-03-05, which picks the 03/05/2026 rows below. Time group 2 has
		// one closed store of two (50), group 3 one of one (100), and group 5 one of three
		// (33.33).
		insert(db2, "DCNTRL01.TPRM_CONTROL_PARM", row("SUSSYS", "2026-03-05"));
		insert(db2, "DSDT0001.TTPS_STR_POL_STAT", row(1, "03/05/2026", "C", 2), row(2, "03/05/2026", "O", 2),
				row(3, "03/05/2026", "C", 3), row(4, "03/05/2026", "C", 5), row(5, "03/05/2026", "O", 5), row(6, "03/05/2026", "O", 5));
		insert(db2, "DCNTRL01.TSTH_STR_HIER", row(1, LocalDate.of(2026, 1, 1)));
		insert(db2, "DCNTRL01.TSHS_STR_HIER_SLS", row(1, 7, 10, "US", "A", 1, 2), row(1, 7, 10, "US", "A", 2, 2),
				row(1, 7, 10, "US", "A", 3, 3), row(1, 7, 51, "CHINA", "A", 4, 5));
		insert(db2, "DSALES03.TSTO_STR_TOT", row(1, yesterday, "MIS"), row(2, yesterday, "MIS"), row(3, yesterday, "MIS"),
				row(4, yesterday, "MIS"));
		insert(db2, "DSDT0001.TSUG_SUS_GRP_TXN", row(1, today, "SN", "A"), row(2, today, "SN", "A"), row(3, today, "SN", "A"),
				row(4, today, "SN", "A"), row(5, today, "SN", "A"));
		Connection nsac = TestDatabases.nsac("ra_user", "nsacpass");
		TestDatabases.stores(nsac, today.plusDays(1), row("2", 10, today, "P"), row("5", 10, today, "P"), row("5", 10, today, "P"),
				row("1", 10, today, "P"));
		// Taken before launch, so the 30 s wait and the 50 s mark are measured from before the
		// first poll is scheduled.
		long started = System.currentTimeMillis();
		Stage stage = launch();

		// the first poll runs 10 s after start
		while (gauges(stage).get("TimeGroup 2 Polling") == 0 && System.currentTimeMillis() - started < 30000) {
			Thread.sleep(200);
		}
		assertEquals(POLLED, gauges(stage));

		// with two lines the next poll, 40 s after start, fails before it reaches the new row
		Files.write(input, List.of("ra_user", "nsacpass"));
		// This sixth suspended row would lift the count to 6. The unchanged 5 therefore shows that
		// the failed poll left the gauges as they were.
		insert(db2, "DSDT0001.TSUG_SUS_GRP_TXN", row(6, today, "SN", "A"));
		Thread.sleep(Math.max(0, started + 50000 - System.currentTimeMillis()));
		assertEquals(POLLED, gauges(stage));
	}
}
