/*
 * Starts the CPU sampler, then accepts TCP clients on port 8082 forever and gives each one a
 * numeric id. The client's writer goes into the shared map under that id, and its reader goes to a
 * new sendInformation thread, which looks the writer up by id to reply.
 */
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

public class mainThread {

	/**
	 * Hashtable is synchronized, so the accept loop and the handler threads can put and remove
	 * entries concurrently.
	 */
	public static Hashtable<Integer, PrintWriter> map = new Hashtable<Integer, PrintWriter>();

	public static void main(String[] args) {
		int userNum = 0;

		calculateCpuPercentage ccp = new calculateCpuPercentage();
		ccp.start();

		try {
			ServerSocket serverSocket = new ServerSocket(8082);
			while (true) {
				Socket socket = serverSocket.accept();

				BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintWriter pw = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));

				// Registered before the handler starts, so the handler's first lookup finds the
				// writer.
				map.put(userNum, pw);

				sendInformation server = new sendInformation(userNum, br);
				server.start();
				// Ids wrap: after 1073741822 the next id is 0.
				userNum = (userNum + 1) % 1073741823;
			}
		} catch (Exception e) {
			System.out.println("Error Occured");
		}
	}
}
