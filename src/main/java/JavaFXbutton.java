/*
 * Shows one round JavaFX button that issues numbered tokens to a printer over a TCP socket. At
 * startup it makes sure an INI file exists in the user's home directory, then reads the last
 * token, the biller ID and the printer address from it and opens the socket. Each click advances
 * the token, updates the label, sends a framed line to the printer and saves the count back to the
 * INI file, so numbering resumes after a restart.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;

public class JavaFXbutton extends Application {

	private static Ini ini;
	private static int lastToken = 0;
	private static int billerID = 1;
	private static File file;

	Socket socket = null;
	OutputStream os = null;

	
	static String Printer_IP;
	static int Printer_Port = 1234;
	
	@Override
	public void start(Stage primaryStage) throws FileNotFoundException {
		// CheckIniFile reads this field, so it must be set before that call.
		file = new File(System.getProperty("user.home") + "/PrinterInfo.ini");
		CheckIniFile();
		try {
			ini = new Ini(file);
			lastToken = Integer.valueOf(ini.fetch("Printer", "Click"));
			billerID  = Integer.valueOf(ini.fetch("Printer", "BillerID"));
			Printer_IP = ini.get("Printer", "PrinterIP").trim();
		} catch (InvalidFileFormatException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			socket = new Socket(Printer_IP, Printer_Port);
			socket.setSoTimeout(5000);
			os = socket.getOutputStream();
			
		} catch (IOException e) {
			// On failure socket or os stays null, so the window still opens but clicks do nothing.
			JOptionPane.showMessageDialog(null, e.toString());
		}
		
		primaryStage.setTitle("JavaFXbutton");
		Button btn = new Button();
		double r = 75;

		btn.setShape(new Circle(r));
		btn.setMinSize(2 * r, 2 * r);
		btn.setMaxSize(2 * r, 2 * r);

		btn.setText(String.valueOf(lastToken));
		btn.setStyle("-fx-font: 52 TimesNewRoman; -fx-font-weight: bold; -fx-padding: 0;");
		btn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Only issue a token while the printer connection is open
				if (socket != null && os != null) {
					// Token 999 becomes 1000, and 1000 wraps to 1, so labels run from 1 to 1000.
					if (lastToken > 999)
						lastToken = 1;
					else
						lastToken = lastToken + 1;
					btn.setText(String.valueOf(lastToken));
					ini.put("Printer", "Click", String.valueOf(lastToken));
					try {
						// With billerID 1 and token 5 this sends "@99*1*!*5*000$" followed by
						// CRLF.
						os.write(("@99*" + billerID + "*!*" + lastToken + "*000$" + "\r\n").getBytes());
					} catch (IOException ioException) {
						ioException.printStackTrace();
					}
					try {
						// The new count is saved even when the write above failed.
						ini.store();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		StackPane root = new StackPane();
		root.getChildren().add(btn);
		primaryStage.setScene(new Scene(root, 300, 250));
		primaryStage.show();
	}

	private void CheckIniFile() {

		try {
			// Returns true only when the file did not exist yet, so the defaults are written just
			// once.
			if (file.createNewFile()) {
				ini = new Ini(file);
				ini.put("Printer", "BillerID", "1");
				ini.put("Printer", "Click", "0");
				ini.put("Printer", "PrinterIP", "192.168.4.1");
				ini.store();
				System.out.println("File is created!");
			} else {
				System.out.println("File already exists.");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		launch(new String[] {
				"--module-path /home/user/ownCloud/Java/ExtJAR/javafx-sdk-18.0.1/lib --add-modules=javafx.fxml,javafx.controls,javafx.graphics" });
	}

}
