/*
 * Tests a line-based TCP server on port 8082, started once on a background thread, by acting as
 * its clients. Each test opens sockets through connect, which retries while the server starts, and
 * askCpu sends "continue" and parses the one-line reply as a number. The tests cover the reply
 * range, load from "exel" seen by another client, removal of a closed client from the shared map,
 * and closing on other commands.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class mainThreadTest {

	@BeforeClass
	public static void startServer() {
		Thread server = new Thread(() -> mainThread.main(new String[0]));
		// Daemon, so the JVM can exit when tests finish.
		server.setDaemon(true);
		server.start();
	}

	static Socket connect() throws Exception {
		for (int i = 0; ; i++) {
			try {
				Socket socket = new Socket("localhost", 8082);
				socket.setSoTimeout(10000);
				return socket;
			} catch (Exception e) {
				// Gives up after 51 tries about 100 ms apart, roughly five seconds, rethrowing the
				// last failure.
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	static double askCpu(Socket socket) throws Exception {
		new PrintWriter(socket.getOutputStream(), true).println("continue");
		return Double.parseDouble(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
	}

	@Test
	public void continueRepliesWithCpuPercentage() throws Exception {
		try (Socket socket = connect()) {
			double cpu = askCpu(socket);
			assertTrue(cpu >= 0 && cpu <= 100);
		}
	}

	@Test
	public void exelLoadShowsInAnotherClientsFigure() throws Exception {
		try (Socket loader = connect(); Socket watcher = connect()) {
			new PrintWriter(loader.getOutputStream(), true).println("exel");
			Thread.sleep(7000);
			// With 4 processors the bound is 10, a quarter of 40.
			assertTrue(askCpu(watcher) >= 40.0 / Runtime.getRuntime().availableProcessors());
		}
	}

	@Test
	public void closedClientIsDroppedFromMap() throws Exception {
		// Snapshot first so keys left by earlier tests are not counted.
		Set<Integer> before = new HashSet<Integer>(mainThread.map.keySet());
		Set<Integer> added = new HashSet<Integer>();
		try (Socket socket = connect()) {
			askCpu(socket);
			added.addAll(mainThread.map.keySet());
			added.removeAll(before);
		}
		assertTrue(added.size() == 1);
		Integer userNum = added.iterator().next();
		// Waits up to about six seconds.
		for (int i = 0; i < 60 && mainThread.map.containsKey(userNum); i++)
			Thread.sleep(100);
		assertFalse(mainThread.map.containsKey(userNum));
	}

	@Test
	public void unknownCommandClosesConnection() throws Exception {
		try (Socket socket = connect()) {
			new PrintWriter(socket.getOutputStream(), true).println("stop");
			// A null line means the server closed the stream.
			assertTrue(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine() == null);
		}
	}
}
