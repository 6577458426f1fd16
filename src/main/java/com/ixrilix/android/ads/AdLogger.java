package com.ixrilix.android.ads;

import java.io.File;
import java.io.FileWriter;

/**
 * 记录日志和输出日志. In log mode every line is added to the log file, which keeps the lines
 * of all runs, and flush() writes the lines of this run to the output file; otherwise it
 * writes nothing.
 */
public final class AdLogger {
	private String logFileName;
	private String outputFileName;
	/**
	 * Holds every line of this logger since it was created, so flush rewrites the output file with
	 * all of them.
	 */
	private final StringBuffer lines = new StringBuffer();

	public void setLogFileName(String name) {
		logFileName = name;
	}

	public void setOutputFileName(String name) {
		outputFileName = name;
	}

	public void debug(String msg) {
		if (!AdManager.getLogMode()) {
			return;
		}
		String line = Utils.concatString(Utils.getNowTime("yyyy-MM-dd HH:mm:ss"), " ", msg, "\n");
		lines.append(line);
		// Appends, so the log file keeps growing across runs.
		write(logFileName, line, true);
	}

	public void flush() {
		if (AdManager.getLogMode()) {
			// Overwrites the output file with this run's lines.
			write(outputFileName, lines.toString(), false);
		}
	}

	/** Nothing stays open: each write opens and closes its file. */
	public void close() {
	}

	/**
	 * Static and synchronized, so writes from every logger and thread go one at a time. A write
	 * that fails is dropped without notice.
	 */
	private static synchronized void write(String name, String text, boolean append) {
		if (name == null) {
			return;
		}
		FileWriter out = null;
		try {
			File dir = new File(FileConstants.LOG_DIR);
			dir.mkdirs();
			out = new FileWriter(new File(dir, name), append);
			out.write(text);
		} catch (Exception e) {
		} finally {
			Utils.closeStream(out);
		}
	}
}
