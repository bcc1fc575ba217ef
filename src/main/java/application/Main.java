/*
 * Shows nine Medusa gauges in a dark three-by-three grid and refreshes them from background polls.
 * init builds the gauges and their labelled boxes, and start zeroes them, shows the window and
 * starts PollService. The service's first task runs after 10 seconds, then it repeats every 30
 * seconds. Each task reads credentials from NPC_INPUT.txt, queries getPolldata and GetDataFromNsac
 * off the FX thread and returns nine strings in a fixed order. The succeeded handler parses them
 * back by index, so call() and the handler must keep the same order.
 */
package application;

import eu.hansolo.colors.MaterialDesign;
import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.util.Duration;

public class Main extends Application {
	/**
	 * Running total written only by calcNoOfNodes and never reset, so each further call would add
	 * to the previous count.
	 */
	private static int  noOfNodes = 0;
    private GridPane     pane;
    /**
     * The gauge fields are assigned in init and read in start and the succeeded handler, so init
     * must run first; launch guarantees that order.
     */
    private Gauge        TG2;
    private Gauge        TG3;
    private Gauge        TG5;
    private Gauge		US_GID;
    private Gauge		SUS_COUNT;
    private Gauge		RA_NPC;
    private Gauge		EGI_CGI_NPC;
    private Gauge		NA_PROJ;
    private Gauge		ASIA_PROJ;
    /**
     * Each period the ScheduledService calls createTask for a fresh Task. When a task throws,
     * onSucceeded does not fire and the gauges keep their previous values.
     */
    class PollService extends ScheduledService<List<String>> {

        @Override
        protected Task<List<String>> createTask() {
            return new Task<List<String>>() {
            	// Runs on a background thread, so it only gathers values and never touches a
            	// gauge.
            	@Override 
            	protected List<String> call() throws Exception {
                    // Order is fixed as indices 0 to 8, matching the reads in the succeeded
                    // handler.
                    List<String> results = new ArrayList<>();
                    // NPC_INPUT.txt: line 0 user, line 1 NSAC password, line 2 DB2 password
                    getPolldata db2 = new getPolldata();
                    // The file is read again on every poll, so edits to it apply from the next
                    // cycle; fewer than three lines makes get throw and fails this poll.
                    db2.setUser(Files.readAllLines(Paths.get(System.getProperty("user.home"), "NPC_INPUT.txt")).get(0));
            	   db2.setPassword(Files.readAllLines(Paths.get(System.getProperty("user.home"), "NPC_INPUT.txt")).get(2));
            	   // Each getter opens its own database connection and runs one query, so one poll
            	   // opens six connections here.
            	   float TG2POLL = db2.getTG2POLL();
				   float TG3POLL = db2.getTG3POLL();
            	   float TG5POLL = db2.getTG5POLL();
            	   float USGID = db2.getUS_GID_CLS();
            	   // The float counts are cast to int, truncating, e.g. 12.0 becomes 12.
            	   int SUSCOUNT = (int)db2.getSUSPENDED_STR_COUNT();
            	   int RAPCOUNT = (int)db2.getRA_NPC();
            	   GetDataFromNsac nsac = new GetDataFromNsac();
            	   nsac.setUser(Files.readAllLines(Paths.get(System.getProperty("user.home"), "NPC_INPUT.txt")).get(0));
            	   nsac.setOpswd(Files.readAllLines(Paths.get(System.getProperty("user.home"), "NPC_INPUT.txt")).get(1));
            	   int EGI_CGI_NPC = nsac.getEGI_CGI_NPC();
            	   int NA_PROJ = nsac.getNA_PROJ_COUNT();
            	   int ASIA_PROJ = nsac.getASIA_PROJ_COUNT();
            	   // Float.toString gives text such as "75.0", which the handler reads back with
            	   // Float.valueOf.
            	   results.add(Float.toString(TG2POLL));
            	   results.add(Float.toString(TG3POLL));
            	   results.add(Float.toString(TG5POLL));
            	   results.add(Float.toString(USGID));
            	   results.add(Integer.toString(SUSCOUNT));
            	   results.add(Integer.toString(RAPCOUNT));
            	   results.add(Integer.toString(EGI_CGI_NPC));
            	   results.add(Integer.toString(NA_PROJ));
            	   results.add(Integer.toString(ASIA_PROJ));
            	   return results;
            	}
            	};
			
        }
    }

    /**
     * Runs before start; each builder fixes a skin type, a grey bar background and a one-second
     * animation shared by the gauges built from it.
     */
    @Override public void init() {
        GaugeBuilder levelBuilder = GaugeBuilder.create()
                                          .skinType(Gauge.SkinType.LEVEL)
                                          .barBackgroundColor(MaterialDesign.GREY_800.get())
                                          .animated(true)
                                          .animationDuration(1000);
        GaugeBuilder slimBuilder = GaugeBuilder.create()
                .skinType(Gauge.SkinType.SLIM)
                .barBackgroundColor(MaterialDesign.GREY_800.get())
                .animated(true)
                .animationDuration(1000);
        GaugeBuilder kpiBuilder = GaugeBuilder.create()
                .skinType(Gauge.SkinType.TILE_TEXT_KPI)
                .barBackgroundColor(MaterialDesign.GREY_800.get())
                .animated(true)
                .animationDuration(1000);
        GaugeBuilder flatBuilder = GaugeBuilder.create()
                .skinType(Gauge.SkinType.FLAT)
                .barBackgroundColor(MaterialDesign.GREY_800.get())
                .animated(true)
                .animationDuration(1000);
        TG2 = levelBuilder.decimals(2).maxValue(100).unit("%").build();
        TG3 = levelBuilder.decimals(2).maxValue(100).unit("%").build();
        TG5 = levelBuilder.decimals(2).maxValue(100).unit("%").build();
        US_GID = slimBuilder.decimals(2).maxValue(100).unit("%").build();
        // Threshold equals maxValue here, so the threshold marker sits at the top of the 0 to 50
        // scale.
        SUS_COUNT = kpiBuilder.decimals(0).maxValue(50).unit("Stores").unitColor(Color.WHITE).valueColor(Color.WHITE).threshold(50).thresholdVisible(true).build();
        RA_NPC = flatBuilder.decimals(0).unit("Stores").unitColor(Color.WHITE).valueColor(Color.WHITE).threshold(100).thresholdVisible(true).maxValue(120).build();
        // Smaller scale than its neighbours: threshold 20 on a maximum of 25, where RA_NPC and
        // NA_PROJ use 100 of 120.
        EGI_CGI_NPC = flatBuilder.decimals(0).unit("Stores").unitColor(Color.WHITE).valueColor(Color.WHITE).threshold(20).thresholdVisible(true).maxValue(25).build();
        NA_PROJ = flatBuilder.decimals(0).unit("Stores").unitColor(Color.WHITE).valueColor(Color.WHITE).threshold(100).thresholdVisible(true).maxValue(120).build();
        ASIA_PROJ = flatBuilder.decimals(0).unit("Stores").unitColor(Color.WHITE).valueColor(Color.WHITE).threshold(25).thresholdVisible(true).maxValue(25).build();

        // getVBox also sets each gauge's bar colour, so the title, accent bar and gauge bar share
        // one colour.
        VBox TG2box = getVBox("TimeGroup 2 Polling", MaterialDesign.LIME_300.get(), TG2);
        VBox TG3box = getVBox("TimeGroup 3 Polling", MaterialDesign.ORANGE_300.get(), TG3);
        VBox TG5box = getVBox("TimeGroup 5 Polling", MaterialDesign.BLUE_300.get(), TG5);
        VBox US_GID1 = getVBox("NA GID STORE CLOSURE", MaterialDesign.RED_300.get(), US_GID);
        VBox SUS_COUNT1 = getVBox("SUSPENDED STORE COUNT", MaterialDesign.LIGHT_BLUE_300.get(), SUS_COUNT);
        VBox RA_NPC1 = getVBox("RA NON-POLLED STORE COUNT", MaterialDesign.GREEN_300.get(), RA_NPC);
        VBox EGI_CGI_NPC1 = getVBox("EGI/CGI NON-POLL COUNT", MaterialDesign.PURPLE_300.get(), EGI_CGI_NPC);
        VBox NA_PROJ1 = getVBox("PROJECTED STORES NA MARKET", MaterialDesign.PINK_300.get(), NA_PROJ);
        VBox ASIA_PROJ1 = getVBox("PROJECTED STORES ASIA MARKET", MaterialDesign.YELLOW_300.get(), ASIA_PROJ);
        // Boxes go into columns 0 to 2 of rows 0, 2 and 4, three per row.
        pane = new GridPane();
        pane.setPadding(new Insets(20));
        pane.setHgap(10.0);
        pane.setVgap(15.0);
        pane.setBackground(new Background(new BackgroundFill(MaterialDesign.GREY_900.get(), CornerRadii.EMPTY, Insets.EMPTY)));
        pane.add(TG2box, 0, 0);
        pane.add(TG3box, 1, 0);
        pane.add(TG5box, 2, 0);
        pane.add(US_GID1, 0, 2);
        pane.add(RA_NPC1, 1, 2);
        pane.add(EGI_CGI_NPC1, 2, 2);
        pane.add(SUS_COUNT1, 0, 4);
        pane.add(NA_PROJ1, 1, 4);
        pane.add(ASIA_PROJ1, 2, 4);
    }

    /**
     * Stacks a 200 by 4 rounded accent bar, a centred label with 10 px bottom padding and the
     * gauge, all in COLOR; it changes the passed gauge's bar colour as a side effect.
     */
    private VBox getVBox(final String TEXT, final Color COLOR, final Gauge GAUGE) {
        Rectangle bar = new Rectangle(200, 4);
        bar.setArcWidth(9);
        bar.setArcHeight(9);
        bar.setFill(COLOR);
        Label label = new Label(TEXT);
        label.setTextFill(COLOR);
        label.setAlignment(Pos.CENTER);
        label.setPadding(new Insets(0, 0, 10, 0));
        GAUGE.setBarColor(COLOR);
        VBox vBox = new VBox(bar, label, GAUGE);
        vBox.setSpacing(3);
        vBox.setAlignment(Pos.CENTER);
        return vBox;
    }

    @Override public void start(Stage stage) throws NumberFormatException, IOException {

    	// Gauges start at zero and show real data only after the first poll, 10 seconds after
    	// start.
    	EGI_CGI_NPC.setValue(0);
    	NA_PROJ.setValue(0);
    	ASIA_PROJ.setValue(0);
    	TG2.setValue(0);
		TG3.setValue(0);
		TG5.setValue(0);
		US_GID.setValue(0);
		SUS_COUNT.setValue(0);
		RA_NPC.setValue(0);
		// Counts every descendant of pane, not pane itself, as the scene graph stands before the
		// stage is shown.
		calcNoOfNodes(pane);
		System.out.println(noOfNodes+" Nodes in SceneGraph");

 		
		PollService service = new PollService();
        // Duration takes milliseconds: a 10-second delay before the first poll, then one every 30
        // seconds.
        service.setDelay(new Duration(10000));
        service.setPeriod(new Duration(30000));
        // onSucceeded runs on the FX application thread, which is why gauge values may be set
        // here.
        service.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @SuppressWarnings("unchecked")
			@Override
            public void handle(WorkerStateEvent workerStateEvent) {
                // The source's value is the list returned by call(); the cast is unchecked because
                // the event only offers a Worker of unknown type.
                List<String> results = (List<String>) workerStateEvent.getSource().getValue();
                // Indices must match the append order in call(); "75.0" at index 0 sets TG2 to
                // 75.0.
                TG2.setValue(Float.valueOf(results.get(0)));
                TG3.setValue(Float.valueOf(results.get(1)));
                TG5.setValue(Float.valueOf(results.get(2)));
                US_GID.setValue(Float.valueOf(results.get(3)));
                // Counts were written with Integer.toString, so Integer.valueOf parses them, e.g.
                // "12" to 12.
                SUS_COUNT.setValue(Integer.valueOf(results.get(4)));
                RA_NPC.setValue(Integer.valueOf(results.get(5)));
                EGI_CGI_NPC.setValue(Integer.valueOf(results.get(6)));
                NA_PROJ.setValue(Integer.valueOf(results.get(7)));
                ASIA_PROJ.setValue(Integer.valueOf(results.get(8)));
            }
        });
        service.start();
        
        stage.setTitle("Revenue Accounting Support Mini-Dashboard (1.0) ");
        Scene scene = new Scene(pane);
        stage.setScene(scene);
        stage.show();
    }

    /**
     * System.exit ends the JVM, taking the polling thread down with the window.
     */
    @Override public void stop() {
        System.exit(0);
    }
    
    /**
     * Each Parent with children adds its direct child count and recurses; leaves and empty parents
     * add nothing. For pane with nine VBoxes of three children each, that is 9 + 27 = 36, plus any
     * nodes inside the gauges and labels at that moment.
     */
    private static void calcNoOfNodes(Node node) { 
        if (node instanceof Parent) {
            if (((Parent)node).getChildrenUnmodifiable().size() != 0) {
                ObservableList<Node> tempChildren = ((Parent)node).getChildrenUnmodifiable();
                noOfNodes += tempChildren.size();
                tempChildren.forEach(n -> calcNoOfNodes(n));
            }
        }
    }
    /**
     * launch creates the Application instance and calls init, then start on the FX thread.
     */
    public static void main(String[] args) {
        launch(args);
    }
}
