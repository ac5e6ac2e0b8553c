/*
 * Fetches one asset file from a versioned server URL into a download.dat file under the unit's
 * directory, on an AsyncTask. The constructor builds the list of remote paths from the asset type.
 * start runs the task, which takes the next path, streams it to disk in 4096-byte chunks and
 * publishes percent progress back to the unit. On success the unit is told to install. On an
 * exception the unit's onDownloadFailed is posted through BackgroundExecutor. cancel stops the
 * task and clears the file list.
 */
package com.norbetra.antiradar.downloader;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.norbetra.antiradar.util.SystemHelper;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.threads.BackgroundExecutor;

public class WebAssetDownload {
	private final WebAssetUnit unit;

	/**
	 * fileIndex points at the next entry nextFile will return; currentFile holds the file-name
	 * part of the last path handed out.
	 */
	private List<String> files;
	private DownloadFileFromURL downloadTask;
	private int fileIndex;
	private String currentFile;

	private boolean downloading;

	public WebAssetDownload(final WebAssetUnit unit) {
		this.unit = unit;

		buildFileList(unit.getAssetType());
	}

	/**
	 * Map and voice assets each get exactly one path; any other type leaves the list empty, so
	 * nextFile returns null at once.
	 */
	private void buildFileList(final AssetType assetType) {
		files = new ArrayList<>();
		if (assetType == AssetType.assetMap) {
			files.add(buildMapPath());
		} else if (assetType == AssetType.assetVoice) {
			files.add(buildVoicePath());
		}
	}

	@NonNull
	private String buildMapPath() {
		// Yields the versioned base, then group, name and map.dat, separated by slashes. The voice
		// path adds a Voices segment and ends in package.vpk instead.
		return String.format(Locale.US, "%s/%s/%s/%s", WebAssetManager.INSTANCE.getVersionedUrl(unit.getTotalParts(), unit.getDoneParts()),
				unit.getGroup(), unit.getName(), "map.dat");
	}

	@NonNull
	private String buildVoicePath() {
		return String.format(Locale.US, "%s/Voices/%s/%s/%s", WebAssetManager.INSTANCE.getVersionedUrl(unit.getTotalParts(), unit.getDoneParts()),
				unit.getGroup(), unit.getName(), "package.vpk");
	}

	public void cancel() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}

		files = null;
		fileIndex = 0;

		downloading = false;
	}

	public WebAssetUnit getUnit() {
		return unit;
	}

	public long getTotalSize() {
		return unit.getFileSize();
	}

	public String nextFile() {
		// Returns null once every path has been taken; otherwise returns the path and advances the
		// index.
		if (fileIndex == files.size()) {
			return null;
		}

		final String path = files.get(fileIndex++);

		System.out.println(path);

		currentFile = SystemHelper.getFileName(path);

		return path;
	}

	@NonNull
	public String buildDownloadPath() {
		// getBaseDir is joined with no separator, so it must already end in one for the group
		// folder to nest under it.
		return String.format(Locale.US, "%s%s/%s/%s", unit.getBaseDir(), unit.getGroup(), unit.getName(), "download.dat");
	}

	boolean isComplete() {
		// A cancelled download (files null) also counts as complete.
		return files == null || fileIndex == files.size();
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * The task receives this object as its single argument and reads every path and size through
	 * it.
	 */
	public void start() {
		downloadTask = new DownloadFileFromURL();
		downloadTask.execute(this);
		downloading = true;
	}

	static class DownloadFileFromURL extends AsyncTask<WebAssetDownload, String, String> {
		private WebAssetDownload download;

		private boolean wasFault;

		@Override
		protected void onCancelled() {
			if (download != null) {
				download.setDownloading(false);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final WebAssetDownload... executed) {
			wasFault = false;

			try {
				this.download = executed[0];

				final URL url = new URL(download.nextFile());
				final URLConnection connection = url.openConnection();
				connection.connect();

				final long totalSize = download.getTotalSize();

				final InputStream input = new BufferedInputStream(url.openStream(), 4096);
				final OutputStream output = new FileOutputStream(download.buildDownloadPath());

				final byte data[] = new byte[4096];
				long total = 0;
				long count = 0;
				int c;

				// Progress is published every 300th read, not per byte count. With full 4096-byte
				// reads that is about every 1.2 MB. The percent is total * 100 / totalSize,
				// truncated: for example, 1,228,800 of 4,915,200 bytes gives 25.
				while ((c = input.read(data)) != -1) {
					count++;
					total += c;

					if ((download.getUnit().getAssetType() == AssetType.assetMap
							|| download.getUnit().getAssetType() == AssetType.assetVoice) && count % 300 == 0) {
						publishProgress("" + (int) ((total * 100) / totalSize));
					}

					// Checked after the read but before the write, so the chunk read when
					// cancellation is seen is discarded. The loop then still flushes and closes
					// both streams.
					if (isCancelled()) {
						break;
					}

					output.write(data, 0, c);
				}

				output.flush();
				output.close();
				input.close();
			} catch (FileNotFoundException ex) {
				wasFault = true;
				// The failure is reported on the UI thread through BackgroundExecutor.
				BackgroundExecutor.post(new Runnable() {
					@Override
					public void run() {
						download.getUnit().onDownloadFailed(false);
					}
				});
			} catch (Exception exc) {
				wasFault = true;
				BackgroundExecutor.post(new Runnable() {
					@Override
					public void run() {
						download.getUnit().onDownloadFailed(false);
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String executed) {
			// After a failure the task ends here; onDownloadFailed has already been posted. When
			// the task is cancelled, AsyncTask calls onCancelled instead of this method, so no
			// install starts.
			if (wasFault) {
				return;
			}

			if (download != null) {
				download.setDownloading(false);
				download.getUnit().startInstall();
			}
		}

		@Override
		protected void onProgressUpdate(final String... result) {
			// Runs on the UI thread; the percent string from publishProgress becomes a 0 to 1
			// fraction, so 25 becomes 0.25.
			download.getUnit().progress = Integer.parseInt(result[0]) / 100f;

			BackgroundExecutor.post(new Runnable() {
				@Override
				public void run() {
					if (download != null) {
						download.getUnit().notifyProgress(download.getUnit().progress);
					}
				}
			});
		}
	}
}
