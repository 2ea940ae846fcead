/*
 * Downloads one slice of a package into a temp file shared by all slices, using an HTTP Range
 * request. It then verifies the slice by XOR-folding it against item.crc and by a salted MD5, and
 * records the result in DownloadDao. The constructor sizes the temp file and reports the slice's
 * server with delta 1. run() later reports -1 after a verified or rejected slice, or -5 after an
 * exception. When the DAO says the last slice is done, the task checks the whole file's MD5,
 * renames it and clears the package. Otherwise it calls retryFailedSlices to resubmit unfinished
 * slices to the manager's pool.
 */
package cn.telleto.android.digitize.download;

import android.content.Intent;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.DownloadDao;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class DownloadTask implements Runnable {

	final DownloadManager manager;
	DownloadItem item = null;
	private File tempFile;
	private long downloadedBytes;
	private long fileLength;

	public DownloadTask(DownloadManager manager, DownloadItem item) {
		this.manager = manager;
		this.item = item;
		// Resumes from the bytes the slice already has.
		this.downloadedBytes = item.completeSize;

		tempFile = new File(FileUtils.getTempDownloadPath(item));
		Logger.debug("item", item.toString());
		try {// 包请求之前创建一个和要下载一样大小的空文件
			if (!tempFile.exists()) {// 文件不存在
				tempFile.createNewFile();
			}
			// Setting the full file length up front lets each slice task write at its own offset.
			// Opening in "rwd" mode writes content to storage synchronously.
			RandomAccessFile out = new RandomAccessFile(tempFile, "rwd");
			try {
				out.setLength(item.fileLength);// 设置随机文件在大小
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Logger.error("DownloadManager", e);
		}
		DownloadDao.updateServerInUse(1,item.durl.substring(0,item.durl.lastIndexOf("/")+1),item.packId);
		Logger.debug("thread_count", Thread.currentThread().getThreadGroup().activeCount()+"");
	}

	// 失败碎片处理
	private synchronized void retryFailedSlices() {// 如何防止二次调用
		// With at least one sorted server and no pause, the i-th unfinished slice is paired with
		// the i-th server. Its durl is rebuilt as server url plus fileName and its status set to 2
		// before it is resubmitted.
		List servers = ListSortTrimmer.sortAndTrim(DownloadDao.getServers(item.packId));
		if(servers.size()>0 && !manager.paused) {
			List slicelist = DownloadDao
					.getUnfinishedSlices(item.packId, 1);
			List failSliceList = new ArrayList();
			Logger.debug("urlerro", slicelist.size() + "=="
					+ servers.size());
			if (slicelist != null && slicelist.size() > 0)
				for (int i = 0; i < slicelist.size(); i++) {

					DownloadItem erroitem = (DownloadItem) slicelist.get(i);
					erroitem.durl = ((ServerInfo) servers.get(i)).url
							+ erroitem.fileName;
					if (((ServerInfo) servers.get(i)).url != null
							&& ((ServerInfo) servers.get(i)).url
									.length() > 0
							&& erroitem.fileName != null
							&& erroitem.fileName.length() > 0) {
						DownloadDao.updateSliceStatus(erroitem.sliceId, erroitem.fileName,
								2, erroitem.packId);
						failSliceList.add(erroitem);
					}
				}
			if (failSliceList != null && failSliceList.size() > 0)
				this.manager.addItems(failSliceList);
		}
		else if(servers.size()==0 && !manager.paused && DownloadDao.hasNoFailedSlices(item.packId)){
			if (this.manager.retryCount < 3) {
				DownloadDao.resetServerInUse();
				retryFailedSlices();
				Logger.debug("debug",this.manager.retryCount + "");
				this.manager.retryCount++;
			} else if (this.manager.retryCount == 3) {
				DownloadDao.resetServerInUse();
				this.manager.retryCount++;
				List urlList = new ArrayList();
				List slicelist = DownloadDao
						.getUnfinishedSlices(item.packId, 1);
				if (slicelist != null && slicelist.size() > 0)
					for (int i = 0; i < slicelist.size(); i++) {
						DownloadItem erroitem = (DownloadItem) slicelist.get(i);
						erroitem.durl = item.url;
						// With hasParam false, run() builds its Range from filePos, an offset into
						// the whole file, instead of serverPos.
						erroitem.hasParam = false;
						urlList.add(erroitem);
					}
				if (urlList != null && urlList.size() > 0)
					this.manager.addItems(urlList);
				Logger.debug("debug",this.manager.retryCount + "");				
			}else{
				this.manager.retryCount=0;
				manager.stop();
				DigitizeApplication app = DigitizeApplication.getInstance();
				app.getDownloadMap().remove(item.packageName);
				app.setDownloading(false);
				Intent bintent2 = new Intent();
				bintent2.setAction("digital.dict.loadnumber");
				bintent2.putExtra("id", 3);
				bintent2.putExtra("progress", 0);
				bintent2.putExtra("url", item.url);
				this.manager.context.sendBroadcast(bintent2);
			}
			
		}
		
	}

	@Override
	public void run() {
		InputStream input = null;
		RandomAccessFile out = null;
		Logger.debug("tag","fileId=" + item.packId + ",fileLength="
						+ fileLength);
		byte buff[] = new byte[8192];
		// Refreshed before the transfer so the percent computed at a pause reflects every slice.
		manager.downloaded = DownloadDao.getCompletedSize(item.packId);
		byte[] crc = StringTool.hexToBytes(item.crc);
		// The XOR check cycles over this many bytes of the expected crc.
		int length = crc.length;
	    byte[] checkBuff = new byte[8192];
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					long time_start = System.currentTimeMillis();
					HttpGet medthod = new HttpGet(item.durl);
					// Example: filePos 1048576, sliceLength 524288 and nothing downloaded yet
					// gives "bytes=1048576-1572863".
					if(item.hasParam)
						medthod.addHeader("Range",
							"bytes=" + (this.downloadedBytes+item.serverPos) + "-"
									+ (item.serverPos+ item.sliceLength - 1));
					else
						medthod.addHeader("Range",
								"bytes=" + (this.downloadedBytes+item.filePos) + "-"
										+ (item.filePos+ item.sliceLength - 1));
					out = new RandomAccessFile(tempFile, "rwd");
					out.seek(this.downloadedBytes+item.filePos);
					// The lock makes concurrent tasks create only one shared client.
					synchronized (manager) {
						if(manager.httpClient == null)
							manager.httpClient = manager.createHttpClient();
					}
					HttpResponse response = manager.httpClient.execute(medthod);
					input = response.getEntity().getContent();
					long time_end = System.currentTimeMillis();
					Logger.debug("erro", "请求耗时===" + (time_end - time_start) + "");
					long time_start1 = System.currentTimeMillis();
					// Bytes still to fetch when the transfer starts, used only for the speed
					// figure.
					int erro_size = item.sliceLength-(int)downloadedBytes;
					while (this.downloadedBytes < item.sliceLength && input != null) {
						int len = input.read(buff);
						// stop() shuts the pool down. The slice then saves its progress with
						// status 0 and broadcasts id 3. Percent is downloaded*100/fileLength*0.98
						// plus 2, so 50 of 100 bytes gives 49+2=51.
						if(this.manager.executor.isShutdown()){
							DigitizeApplication.getInstance().setDownloading(false);
							manager.downloaded = DownloadDao.updateSliceCompleteSize((int) Float.parseFloat(Long
									.toString(downloadedBytes)), item.fileName, item.packId);
							this.manager.paused = DownloadDao.updateSliceStatus(item.sliceId,
									item.fileName, 0, item.packId);
							int percent=(int) (this.manager.downloaded * 100.0f / item.fileLength*0.98);
							Intent bintent = new Intent();
							bintent.setAction("digital.dict.loadnumber");
							bintent.putExtra("id", 3);
							bintent.putExtra("progress", percent+2);
							bintent.putExtra("url", item.url);
							this.manager.context.sendBroadcast(bintent);
							out.close();
							return;
						}
						// Writes only data that stays inside the slice, but downloadedBytes counts
						// every byte read.
						if (out.getFilePointer()-item.filePos + len <= (item.sliceLength)) {// 下完后刚好一样大小
							out.write(buff, 0, len);
						}
						this.downloadedBytes += len;// 累加已经下了多少大小
						Logger.debug("urll", item.durl + "=======down!");
					}
					long time_end1 = System.currentTimeMillis();
					Logger.debug("erro", "下载碎片耗时===" + (time_end1 - time_start1));
					
					// KB/s from integer KB over at least 1 ms. Example: 524288 bytes in 2000 ms
					// gives 512/2 = 256.
					int d_speed = (int)((float)(erro_size/1024)/(Math.max(1, time_end1-time_start1)/1000f));
					Logger.debug("debug", d_speed+"kb/s"+"==size==="+(float)(erro_size/1024)+"==time=="+(float)((time_end1-time_start1)/1000));
					DownloadDao.updateServerSpeed(d_speed,item.durl.substring(0,item.durl.lastIndexOf("/")+1),item.packId);

					//校验过程
					out.seek(item.filePos);
					// Reads the slice back from filePos in chunks of up to 8 KB, feeding both
					// checks.
					int r_len = 0;
					int crc_i = 0;
					for (int j = 0; j < (item.sliceLength); j += r_len) {
						r_len = out.read(checkBuff, 0, Math.min(checkBuff.length, item.sliceLength - j));
						
						// 按字节异或到crc中，结果全为0时校验通过
						for (int i = 0; i < r_len; i++) {
							// Byte n of the slice is XORed into crc[n % length]. Every crc byte
							// ends at zero only when crc equals the XOR-fold of the data.
							crc[crc_i%length] =(byte) ((crc[crc_i%length]&0xFF)^(checkBuff[i]&0xFF)&0xFF);							
							crc_i++;
						}						
						digest.update(checkBuff, 0, r_len);
					}
					
					// The expected item.md5 covers the slice bytes followed by this fixed salt.
					digest.update("SLICE_CHECKSUM_SALT".getBytes("UTF-8"));
					int zeroCount=0;
					boolean lastSlice = false;
					for (int k = 0; k < length; k++) {
						  if(crc[k]==0){
							  zeroCount=zeroCount+1;
						  }
							
					}
					long time_end2 = System.currentTimeMillis();
					Logger.debug("erro", "碎片校验耗时===" + (time_end2 - time_end1));
					if (zeroCount == length
							&& StringTool.bytesToHex(digest.digest())
							.equalsIgnoreCase(item.md5)) {
						manager.downloaded = DownloadDao.updateSliceCompleteSize((int) Float.parseFloat(Long
								.toString(downloadedBytes)), item.fileName, item.packId);
						this.manager.retryCount = 0;
						// The DAO's return value is used both as the pause flag and as the sign
						// that this was the last slice.
						lastSlice = this.manager.paused = DownloadDao.updateSliceStatus(item.sliceId,
								item.fileName, 1, item.packId);
						int percent=(int) (this.manager.downloaded * 100.0f / item.fileLength*0.98);
						Intent bintent = new Intent();
						bintent.setAction("digital.dict.loadnumber");
						bintent.putExtra("id", 1);
						bintent.putExtra("progress", percent+2);
						bintent.putExtra("url", item.url);
						this.manager.context.sendBroadcast(bintent);
					} else {
						// A rejected slice has its size reset to 0 so that it downloads again from
						// its start.
						DownloadDao.updateSliceCompleteSize(0,
								item.fileName, item.packId);
						this.manager.paused = DownloadDao.updateSliceStatus(item.sliceId,
								item.fileName, 0, item.packId);
						Logger.debug("crc===","erro====" + length
								+ StringTool.bytesToHex(digest.digest()));
					}
					
					DownloadDao.updateServerInUse(-1,item.durl.substring(0,item.durl.lastIndexOf("/")+1),item.packId);
					long time_end3 = System.currentTimeMillis();
					Logger.debug("erro", "碎片数据库操作耗时===" + (time_end3 - time_end2));
					// Not the last slice: the file is closed before any unfinished slices are
					// resubmitted.
					if (!lastSlice) {
						out.close();
						// 各碎片任务共用一个锁，免得同一个失败的碎片被两个任务同时重新分派
						synchronized (manager) { retryFailedSlices(); }
					} else if (lastSlice) {//处理和最后一个包操作
						// Sends 100 % before the whole-file MD5 and drops the package from the
						// application's download map.
						Intent bintent = new Intent();
						bintent.setAction("digital.dict.loadnumber");
						bintent.putExtra("id", 1);
						bintent.putExtra("progress", 100);
						bintent.putExtra("url", item.url);
						this.manager.context.sendBroadcast(bintent);
						long time_start2 = System.currentTimeMillis();
						String fileMd5 = StringTool.fileMd5(tempFile.getAbsolutePath());
						long time_end4 = System.currentTimeMillis();
						Logger.debug("erro", "整个文件md5校验耗时===" + (time_end4 - time_start2));
						DigitizeApplication app = DigitizeApplication.getInstance();
						app.getDownloadMap().remove(item.packageName);
						app.setDownloading(false);
						if (fileMd5.equalsIgnoreCase(item.fileMd5)) {
							// The final name is the temp name minus its last five characters, so
							// "book.dat.part" becomes "book.dat".
							File NFile = new File(tempFile.getParentFile(),tempFile.getName().substring(0,tempFile.getName().length()-5));
							tempFile.renameTo(NFile);
							boolean renameOk=false;
							// Covers each state the first rename can leave. If only the target
							// exists, the first rename worked. If both exist, the old target is
							// deleted before renaming again.
							if(tempFile.exists()&&!NFile.exists())
							renameOk= tempFile.renameTo(NFile);
							else if(tempFile.exists()&&NFile.exists()){
								NFile.delete();
								renameOk=tempFile.renameTo(NFile);
							}else if(!tempFile.exists()&&NFile.exists()) renameOk=true;
							// On success the manager stops, id 4 is broadcast with progress -1 and
							// the package's DAO rows are deleted.
							if(renameOk){
								manager.stop();

								Intent bintent2 = new Intent();
								bintent2.setAction("digital.dict.loadnumber");
								bintent2.putExtra("id", 4);
								bintent2.putExtra("progress", -1);
								bintent2.putExtra("url", item.url);
								this.manager.context.sendBroadcast(bintent2);
								DownloadDao.deleteByPack(item.packId);
								out.close();

							} else {
								out.close();
							}
						} else {
							// A whole-file mismatch broadcasts id 2 and discards the temp file and
							// the DAO rows.
							Intent bintent2 = new Intent();
							bintent2.setAction("digital.dict.loadnumber");
							bintent2.putExtra("id", 2);
							bintent2.putExtra("progress", 0);
							bintent2.putExtra("url", item.url);
							this.manager.context.sendBroadcast(bintent2);
							tempFile.delete();
							DownloadDao.deleteByPack(item.packId);
							manager.stop();
							out.close();
						}
						manager.closeHttpClient();
					}
			} catch (Exception se) {
				// On any exception the progress reached so far is kept, the slice gets status 0
				// and its server gets -5. The slice then goes back into retry handling.
				DownloadDao.updateSliceCompleteSize((int) Float.parseFloat(Long
						.toString(downloadedBytes)), item.fileName,item.packId);
				this.manager.paused = DownloadDao.updateSliceStatus(item.sliceId,
						item.fileName, 0, item.packId);
				DownloadDao.updateServerInUse(-5,item.durl.substring(0,item.durl.lastIndexOf("/")+1),item.packId);
				try
				{
					if (out != null)
						out.close();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				synchronized (manager) { retryFailedSlices(); }
			} finally {
				// The response stream is closed on every path.
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
						Logger.error("DownloadManager", e);
					}
				}
			}

	}

}
