/*
 * Runs top in batch mode on a background thread and keeps the latest CPU busy figure in a static
 * field that other threads read through the getter. Each %Cpu line that top prints overwrites the
 * value with the sum of its us, sy and wa columns.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class calculateCpuPercentage extends Thread {

	/**
	 * Volatile so that handler threads see each new sample written by run without locking.
	 */
	private static volatile double cpuPercentage;

	protected calculateCpuPercentage() {
		cpuPercentage = 0;
	}

	public static double getCpuPercentage() {
		return cpuPercentage;
	}

	@Override
	public void run() {
		String[] cmd = { "top", "-b" };
		Process process = null;
		try {
			process = new ProcessBuilder(cmd).start();

			BufferedReader stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String str;
			while ((str = stdOut.readLine()) != null) {
				if (str.contains("%Cpu")) {
					// us, sy and wa columns of top's %Cpu line
					double us = Double.parseDouble(str.substring(8, 13).trim());
					double sy = Double.parseDouble(str.substring(17, 22).trim());
					double wa = Double.parseDouble(str.substring(44, 49).trim());
					cpuPercentage = us + sy + wa;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Stops top once reading ends or fails, since batch mode would otherwise keep running.
			if (process != null)
				process.destroy();
		}

	}
}
