package com.valrivik.db;

/**
 * One row of the logcat table, every column read as a String.
 */
public class LogcatModel {

	/**
	 * Held as text, so sorting these strings puts "10" before "9".
	 */
	private String id;
	private String url;
	private String time;
	private String logcat;

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLogcat(String logcat) {
		this.logcat = logcat;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}

	public String getLogcat() {
		return logcat;
	}
}
