/*
 * Keeps the per-package download state: a fixed thread pool that runs one DownloadTask per slice,
 * an HttpClient that all of those tasks share, and the retryCount, paused and downloaded values
 * that the tasks read and write. start() must run before addItems() or isShutdown(), because
 * executor stays null until then. start() and stop() both clear the server-in-use and failed-slice
 * records in DownloadDao and zero retryCount. stop() only shuts the pool down, so running tasks
 * notice it on their own after their next read.
 */
package cn.telleto.android.digitize.download;

import android.content.Context;

import cn.telleto.android.digitize.cache.DownloadDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadManager {

	/**
	 * start() reads this as the pool size, so a change only affects pools created afterwards.
	 */
	public static int maxThreads = 6;

	public ExecutorService executor;
	Context context;
	/**
	 * DownloadTask sets this from the DAO's completed size and divides it by the file length to
	 * get the broadcast percent.
	 */
	int downloaded;

	public int retryCount = 0;
	public int failCount = 0;
	/**
	 * Tasks set this from the value that DownloadDao.updateSliceStatus returns. While it is true,
	 * retryFailedSlices reassigns nothing.
	 */
	public boolean paused = false;
	/**
	 * Created lazily under this object's lock in DownloadTask.run and shared by every slice task.
	 * closeHttpClient sets it back to null so that the next task builds a new one.
	 */
	HttpClient httpClient = null;
	
	public DownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * Uses a 10 s connect timeout and a 20 s read timeout, and registers only plain http on port
	 * 80. The thread-safe connection manager lets all pool threads use one client at the same
	 * time.
	 */
	final HttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpProtocolParams.setUserAgent(params,
				"Mozilla/5.0 (Windows NT 6.1; rv:8.0.1) Gecko/20100101 Firefox/8.0.1");

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		return new DefaultHttpClient(cm, params);
	}
	
	/**
	 * Nulling the field after shutdown makes the lazy check in DownloadTask.run create a fresh
	 * client.
	 */
	final void closeHttpClient() {
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	public void stop() {
		DownloadDao.resetServerInUse();
		DownloadDao.resetFailedSlices();
		retryCount = 0;
		if (this.executor != null)
			this.executor.shutdown();
		closeHttpClient();
	}

	/**
	 * Synchronized so concurrent retries submit one at a time. The list is dropped silently once
	 * the pool is shut down, and each element must be a DownloadItem.
	 */
	public synchronized void addItems(List list) {
		if (list != null && list.size() > 0 && !isShutdown()) {
			for (int i = 0; i < list.size(); i++) {
				this.executor.submit(new DownloadTask(this,(DownloadItem)list.get(i)));
			}
		}
	}

	/**
	 * Each call replaces the executor with a new pool.
	 */
	public void start() {
		this.executor = Executors.newFixedThreadPool(maxThreads);
		DownloadDao.resetServerInUse();
		DownloadDao.resetFailedSlices();
		retryCount = 0;
		createHttpClient();
	}

	public boolean isShutdown() {
		return this.executor.isShutdown();
	}

}
