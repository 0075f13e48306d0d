// Stand-in for the token printer, a network device: prints each line the program sends.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PrinterStub {

	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(1234, 1, InetAddress.getLoopbackAddress())) {
			while (true) {
				try (Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
					for (String line; (line = in.readLine()) != null;)
						System.out.println(line);
				}
			}
		}
	}
}
