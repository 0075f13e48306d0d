/*
 * Drives the JavaFXbutton app headlessly. It sets user.home to a temp folder holding a
 * PrinterInfo.ini, presses the button on the JavaFX thread and checks three things: the count
 * shown on the button, the bytes sent to port 1234 on loopback, and the Click value saved back to
 * the ini.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.ini4j.Ini;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaFXbuttonTest {

	@BeforeAll
	static void startFx() {
		// The JavaFX runtime must be started once before any Stage is built; the empty runnable
		// only starts the FX thread.
		Platform.startup(() -> {});
	}

	@Test
	void pressesIssueWrappedTokensToPrinter(@TempDir Path home) throws Exception {
		Files.writeString(home.resolve("PrinterInfo.ini"), "[Printer]\nBillerID = 7\nClick = 999\nPrinterIP = 127.0.0.1\n");
		// The app finds PrinterInfo.ini under this home, so the counter starts from the file
		// written just above.
		System.setProperty("user.home", home.toString());
		try (ServerSocket printer = new ServerSocket(1234, 1, InetAddress.getLoopbackAddress())) {
			FutureTask<List<String>> presses = new FutureTask<>(() -> {
				Stage stage = new Stage();
				new JavaFXbutton().start(stage);
				// Stages must be built and buttons fired on the FX thread, so the work runs there
				// through runLater, and get() blocks the test until it is done.
				Button btn = (Button) stage.getScene().getRoot().lookup(".button");
				String first = shown(btn);
				btn.fire();
				String second = shown(btn);
				btn.fire();
				return List.of(first, second, shown(btn));
			});
			Platform.runLater(presses);
			// Click 999 is shown first, the first press gives 1000, and the second press wraps the
			// count to 1.
			assertEquals(List.of("999", "1000", "1"), presses.get());
			String sent = "@99*7*!*1000*000$\r\n@99*7*!*1*000$\r\n";
			try (Socket socket = printer.accept()) {
				assertEquals(sent, new String(socket.getInputStream().readNBytes(sent.length())));
			}
		}
		// The saved Click must match the last count shown.
		assertEquals("1", new Ini(new File(home.toFile(), "PrinterInfo.ini")).get("Printer", "Click"));
	}

	@Test
	void unreachablePrinterShowsErrorAndIssuesNothing(@TempDir Path home) throws Exception {
		Files.writeString(home.resolve("PrinterInfo.ini"), "[Printer]\nBillerID = 7\nClick = 41\nPrinterIP = 127.0.0.1\n");
		System.setProperty("user.home", home.toString());
		FutureTask<String> press = new FutureTask<>(() -> {
			Stage stage = new Stage();
			new JavaFXbutton().start(stage);
			Button btn = (Button) stage.getScene().getRoot().lookup(".button");
			btn.fire();
			return shown(btn);
		});
		Platform.runLater(press);
		JDialog dialog = null;
		// Polls up to 100 times at 100 ms, about ten seconds in all; if no dialog shows, dialog
		// stays null and the next line fails.
		for (int i = 0; dialog == null && i < 100; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					dialog = (JDialog) window;
		}
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		assertEquals("java.net.ConnectException: Connection refused", pane.getMessage());
		dialog.dispose();
		assertEquals("41", press.get());
		assertEquals("41", new Ini(new File(home.toFile(), "PrinterInfo.ini")).get("Printer", "Click"));
	}

	private static String shown(Button btn) {
		// Layout makes the skin copy the button's current text into its Text node before it is
		// read.
		btn.layout();
		return ((Text) btn.lookup(".text")).getText();
	}
}
