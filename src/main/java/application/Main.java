/*
 * Starts the program: builds the main pane, sizes the window from its wSize, places it at wPos and
 * routes the window's close button to the pane's exit.
 */
package application;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

//
// Main to start FreeFX
//
public class Main extends Application
{
    @Override
    public void start(Stage stage)
    {
	MainPane m = new MainPane(stage);
	Scene scene = new Scene(m,m.wSize.width,m.wSize.height);
	scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
	scene.setOnKeyPressed(m.keyHandler);		// test mode key
	stage.setScene(scene);
	stage.setTitle("FreeFX");
	stage.setResizable(false);
	stage.setX(m.wPos.x);				// window position
	stage.setY(m.wPos.y);
	// Consumed, so the window stays open unless exit closes it, e.g. on Cancel.
	stage.setOnCloseRequest(e -> { e.consume(); m.exit(); });
	stage.show();
    }

    public static void main(String[] args)
    {
	launch(args);
    }

} // class Main
