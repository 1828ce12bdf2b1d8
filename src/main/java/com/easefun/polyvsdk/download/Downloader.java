/*
 * Contract for a download task that can be started, stopped and observed through added listeners.
 */
package com.easefun.polyvsdk.download;

public interface Downloader {
	public void start();
	public void stop();
	public void addDownloadListener(DownloadListener downloadListener);
}
