package application;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

//
// Base of the tests: starts the program as Main does, on the JavaFX thread, in target/ (the
// working directory Maven gives the tests), and removes FreeFX.cfg and FreeFX.game after each test.
//
abstract class FxTest
{
    Stage stage;
    MainPane M;
    Game G;

    @BeforeAll
    static void startFx()
    {
	try {
	    Platform.startup(() -> {});
	}
	catch (IllegalStateException e)	{ }	// already started
	Platform.setImplicitExit(false);
    }

    @BeforeEach
    void settings() throws Exception
    {
	clean();
	writeCfg(0,true);
    }

    @AfterEach
    void close() throws Exception
    {
	fx(() -> {
	    if (G != null)
	    {
		G.exitDone = true;		// no write from the shutdown hook
		G.eTimer.stop();
	    }
	    for (Window w : new ArrayList<>(Window.getWindows()))
		w.hide();
	});
	clean();
    }

    static void clean()
    {
	new File("FreeFX.cfg").delete();
	new File("FreeFX.game").delete();
    }

    static <T> T fx(Callable<T> c) throws Exception
    {
	CompletableFuture<T> f = new CompletableFuture<>();
	Platform.runLater(() -> {
	    try { f.complete(c.call()); }
	    catch (Throwable t) { f.completeExceptionally(t); }
	});
	return f.get(20,TimeUnit.SECONDS);
    }

    static void fx(Runnable r) throws Exception
    {
	fx(() -> { r.run(); return null; });
    }

    static void waitFor(Callable<Boolean> c) throws Exception
    {
	for (int i=0; i<300; i++)
	{
	    if (fx(c))
		return;
	    Thread.sleep(50);
	}
	fail("timed out");
    }

    //
    // start the program and wait until the spread (and a saved game's restart) is done
    //
    MainPane start() throws Exception
    {
	fx(() -> {
	    stage = new Stage();
	    new Main().start(stage);
	    M = (MainPane)stage.getScene().getRoot();
	    G = M.G;
	});
	waitFor(() -> ! G.spreadSw && ! G.restart);
	return M;
    }

    //
    // the settings file: language, auto-remove; sound off
    //
    static void writeCfg(int lang,boolean remove) throws Exception
    {
	write("FreeFX.cfg",lang,"0;0;0;0;0;0;0",0,-12.5,1,1,1,remove ? 1 : 0,"deck_01","B00",
	      "75,75","");
    }

    static void write(String file,Object... lines) throws Exception
    {
	try (PrintWriter out = new PrintWriter(file))
	{
	    for (Object line : lines)
		out.println(line);
	}
    }

    static int nr(String code)
    {
	return "HSCD".indexOf(code.charAt(0)) * 13 + Integer.parseInt(code.substring(1)) - 1;
    }

    //
    // a saved game, game nr 4711: cards as codes, columns top to bottom; the cards not named
    // are laid above the named ones, low values first, so aces stay buried
    //
    static void writeGame(String dump,String work,String... cols) throws Exception
    {
	List<Integer> used = new ArrayList<>();
	List<List<Integer>> columns = new ArrayList<>();
	for (String s : (dump + " " + work + " " + String.join(" ",cols)).split(" +"))
	    if (! s.isEmpty() && ! s.equals("-"))
		used.add(nr(s));
	for (int c=0; c<8; c++)
	    columns.add(new ArrayList<>());
	int i = 0;
	for (int v=0; v<13; v++)
	    for (int s=0; s<4; s++)
		if (! used.contains(s * 13 + v))
		    columns.get(i++ % 8).add(s * 13 + v);
	Object lines[] = new Object[13];
	lines[0] = 4711;
	lines[1] = 1000;
	lines[2] = 0;
	lines[3] = codes(dump);
	lines[4] = codes(work).replace(";-",";-1");
	for (int c=0; c<8; c++)
	{
	    if (c < cols.length)
		for (String s : cols[c].split(" "))
		    columns.get(c).add(nr(s));
	    String line = "" + columns.get(c).size();
	    for (int n : columns.get(c))
		line += ";" + n;
	    lines[5 + c] = line;
	}
	write("FreeFX.game",lines);
    }

    static String codes(String list)
    {
	String line = "0";
	for (String s : list.split(" "))
	    if (! s.isEmpty())
		line += ";" + (s.equals("-") ? "-" : "" + nr(s));
	return line;
    }

    Card card(String code)
    {
	return G.origdeck.get(nr(code));
    }

    List<String> column(int col)
    {
	List<String> l = new ArrayList<>();
	for (Card c : G.cols.get(col))
	    l.add(c.cval);
	return l;
    }

    static List<String> list(String codes)
    {
	return Arrays.asList(codes.split(" "));
    }

    //
    // mouse events as the user gives them, at scene coordinates
    //
    static void mouse(Node node,javafx.event.EventType<MouseEvent> type,MouseButton b,
		      double x,double y)
    {
	Event.fireEvent(node,new MouseEvent(type,x,y,x,y,b,1,false,false,false,false,
					    b == MouseButton.PRIMARY,false,
					    b == MouseButton.SECONDARY,false,false,false,null));
    }

    static void press(Node node)
    {
	var p = node.localToScene(5,5);
	mouse(node,MouseEvent.MOUSE_PRESSED,MouseButton.PRIMARY,p.getX(),p.getY());
    }

    // the image buttons of the main window and its navigation panel act on a click
    static void click(Node node)
    {
	var p = node.localToScene(5,5);
	mouse(node,MouseEvent.MOUSE_CLICKED,MouseButton.PRIMARY,p.getX(),p.getY());
    }

    //
    // drag a card by the mouse to the board position x,y and drop it there
    //
    static void drag(Card card,int x,int y)
    {
	press(card);
	mouse(card,MouseEvent.MOUSE_DRAGGED,MouseButton.PRIMARY,x + 5,y + 5);
	mouse(card,MouseEvent.MOUSE_RELEASED,MouseButton.PRIMARY,x + 5,y + 5);
    }

    //
    // answer the next confirmation with the button of this text
    //
    static void answer(String text)
    {
	Platform.runLater(() -> {
	    for (Window w : new ArrayList<>(Window.getWindows()))
	    {
		DialogPane dp = (DialogPane)w.getScene().getRoot().lookup(".dialog-pane");
		if (dp != null)
		    for (ButtonType bt : dp.getButtonTypes())
			if (bt.getText().equals(text))
			    ((Button)dp.lookupButton(bt)).fire();
	    }
	});
    }

} // class FxTest
