package com.easefun.polyvsdk.download;

/**
 * Receives a Downloader's events. Nothing implements Downloader or reports events yet, so it declares none.
 */
public interface DownloadListener {
}
