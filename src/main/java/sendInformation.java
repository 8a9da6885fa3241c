/*
 * Serves one client. Each "continue" line is answered with the current CPU percentage, followed by
 * a four-second sleep. "exel" starts an endless counting loop that keeps a core busy. Any other
 * line, end of stream or error ends the loop, removes the client's writer from the map and closes
 * the reader.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public class sendInformation extends Thread {

	BufferedReader br;
	int userNum;
	long autoScaleTest;

	public sendInformation(int userNum, BufferedReader br) {
		autoScaleTest = 0;
		this.br = br;
		this.userNum = userNum;
	}

	void sendMessage(String msg) {

		PrintWriter pw = mainThread.map.get(this.userNum);
		pw.println(msg);
		pw.flush();
	}

	@Override
	public void run() {
		while (true) {
			String input = null;
			try {
				input = this.br.readLine();
			} catch (IOException e1) {
				break;
			}
			try {
				// At end of stream readLine returns null, so equals throws and the catch below
				// treats it as a disconnect.
				if (input.equals("continue")) {
					String line = Double.toString(calculateCpuPercentage.getCpuPercentage());
					sendMessage(line);
					Thread.sleep(4000);
					continue;
				} else if (input.equals("exel")) {
					// busy loop to generate CPU load
					while (true) {
						autoScaleTest += 1;
					}
				}
			}

			catch (Exception e) {
				mainThread.map.remove(this.userNum);
			}
			break;
		}
		mainThread.map.remove(this.userNum);
		try {
			this.br.close();
		} catch (IOException e) {
		}
	}

}
