package cn.telleto.android.digitize.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.DownloadDao;
import cn.telleto.android.digitize.cache.WordCacheDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.TrialLimit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*离线词库列表适配器：显示词库包，负责下载、安装和删除*/
public class NewCiKuListAdapter extends BaseAdapter {
	final String logTag = "NewCiKuListAdapter";

	final Context context;
	final List<DownloadItem> items;
	// 安装词库时记下的词库数据库路径，CikuListParser据此判断是否已安装
	final String cikuPath;
	final Handler handler = new DownloadHandler(this);

	// 正在进行的下载任务，以词库包id为键；就是应用保存的那个Map
	final Map<String, DownloadManager> managers;
	// 正在下载的列表项和所用的dsd地址，以name为键
	final Map<String, DownloadItem> downloadItems = new HashMap<String, DownloadItem>();
	final Map<String, String> downloadUrls = new HashMap<String, String>();
	// 以下载进度广播里的url为键
	final Map<String, DownloadItem> itemsByKey = new HashMap<String, DownloadItem>();
	final Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
	final Map<String, TextView> percentViews = new HashMap<String, TextView>();

	// 要删除的词库文件
	File currentFile;
	// 取碎片描述失败时，下一个要试的dsd地址
	int retryIndex = 0;
	// 1表示用户点了下载，从item.url开始
	int downloadMode = 0;

	private final NumberReciver receiver;

	public NewCiKuListAdapter(Context context, List<DownloadItem> list) {
		this.context = context;
		this.items = list;
		this.cikuPath = WordCacheDao.getDatabasePath();
		this.managers = DigitizeApplication.getInstance().getDownloadMap();
		for (DownloadItem item : items) {
			item.key = item.durl;
			itemsByKey.put(item.key, item);
		}

		receiver = new NumberReciver(this);
		IntentFilter filter = new IntentFilter("digital.dict.loadnumber");
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/*界面关闭时调用，下载任务继续进行*/
	public void release() {
		context.unregisterReceiver(receiver);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ciku_list_item, null);
			holder = new ViewHolder(this);
			holder.nameText = (TextView) convertView.findViewById(R.id.ciku_item_name);
			holder.summaryText = (TextView) convertView.findViewById(R.id.ciku_item_summary);
			holder.versionText = (TextView) convertView.findViewById(R.id.ciku_item_version);
			holder.sizeText = (TextView) convertView.findViewById(R.id.ciku_item_size);
			holder.statusText = (TextView) convertView.findViewById(R.id.ciku_item_status);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ciku_item_progress);
			holder.percentText = (TextView) convertView.findViewById(R.id.ciku_item_percent);
			holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.ciku_item_buttons);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ciku_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DownloadItem item = items.get(position);
		holder.nameText.setText(item.name);
		holder.summaryText.setText(item.summary);
		holder.versionText.setText(item.version);
		holder.sizeText.setText(item.size);

		// 下载中和暂停时显示进度
		holder.progressBar.setTag(item);
		progressBars.put(item.key, holder.progressBar);
		percentViews.put(item.key, holder.percentText);
		int visibility = ("1".equals(item.status) || "3".equals(item.status)) ? View.VISIBLE : View.GONE;
		holder.progressBar.setVisibility(visibility);
		holder.percentText.setVisibility(visibility);
		holder.progressBar.setProgress(item.progress);
		holder.percentText.setText(item.progress + "%");

		CikuItemClickListener listener = new CikuItemClickListener(this, position);
		holder.statusText.setTag(item);
		holder.statusText.setText(getStatusText(item.status));
		holder.statusText.setOnClickListener(listener);

		// 选中的项显示删除按钮
		boolean selected = ((NewOffLineDownActivity) context).selectedPosition == position;
		holder.buttonLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.deleteButton.setTag(item);
		holder.deleteButton.setOnClickListener(listener);
		return convertView;
	}

	private int getStatusText(String status) {
		if ("1".equals(status)) {
			return R.string.ciku_status_pause;
		} else if ("3".equals(status)) {
			return R.string.ciku_status_continue;
		} else if ("7".equals(status)) {
			return R.string.ciku_status_install;
		} else if ("9".equals(status)) {
			return R.string.ciku_status_installed;
		}
		return R.string.ciku_status_download;
	}

	/*点击状态按钮：下载、暂停、继续或安装*/
	void clickStatus(int position, View view) {
		DownloadItem item = items.get(position);
		DigitizeApplication application = DigitizeApplication.getInstance();
		if ("1".equals(item.status)) {
			handler.post(new RemoveItemRunnable(this, view, application));
		} else if ("7".equals(item.status)) {
			install(item);
		} else if (!"9".equals(item.status)) {
			showDownloadDialog(item, application);
		}
	}

	/*点击删除按钮：取消下载或删除词库文件*/
	void clickDelete(int position, View view) {
		DownloadItem item = items.get(position);
		handler.post(new DeleteCikuRunnable(this, item.status, item.name,
				DigitizeApplication.getInstance(), view, position, item.type));
	}

	private void showDownloadDialog(DownloadItem item, DigitizeApplication application) {
		// 试用版不能下载离线词库
		if (!NewOffLineDownActivity.hasLocalCiku) {
			TrialLimit.showExpiredDialog((Activity) context, NewOffLineDownActivity.hasAccount, 1);
			return;
		}
		// 同一时间只下载一个词库
		if (!managers.isEmpty()) {
			DialogManager.getInstance().showToastById(context, R.string.is_dict_downLoading, 1000);
			return;
		}
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(context, R.string.no_network, 1000);
			return;
		}
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View view = View.inflate(context, R.layout.dialog_text, null);
		TextView contentText = (TextView) view.findViewById(R.id.dialog_content_text);
		contentText.setText(context.getString(R.string.ciku_download_tip) + item.name + "?");
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new DownloadConfirmListener(this, dialog, item, application));
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new DialogCloseListener(this, dialog));
		dialog.show();
		dialog.setContentView(view);
	}

	/*开始（或继续）下载：先取碎片描述，再分片下载*/
	void startDownload(DigitizeApplication application, DownloadItem holder) {
		if (downloadMode == 1) {
			holder.currentUrl = holder.url;
			downloadMode = 0;
		}
		DownloadItem item = new DownloadItem();
		item.packId = holder.packId;
		item.packageName = holder.packageName;
		item.extension = holder.extension;
		item.url = holder.durl;
		item.dsdUrl = holder.currentUrl;

		DownloadManager manager = managers.get(holder.packId);
		if (manager == null) {
			manager = new DownloadManager(application);
			managers.put(holder.packId, manager);
		}
		downloadItems.put(holder.name, holder);
		downloadUrls.put(holder.name, holder.currentUrl);
		holder.status = "1";
		application.setDownloading(true);
		notifyDataSetChanged();
		new DownloadStartTask(this, item, manager, holder).execute();
	}

	/**
	 * 解析碎片描述，第一次下载时把碎片和服务器写入download.db，然后开始下载
	 * @return 1成功，0失败
	 */
	int downloadSlices(String data, DownloadItem item, DownloadManager manager) {
		try {
			if (DownloadDao.hasNoSlices(item.packId)) {
				JSONObject json = new JSONObject(data);
				long length = json.getLong("length");
				String fileMd5 = json.getString("filemd5");

				List servers = new ArrayList();
				JSONArray serverArray = json.getJSONArray("servers");
				for (int i = 0; i < serverArray.length(); i++) {
					ServerInfo server = new ServerInfo();
					server.url = serverArray.getString(i);
					server.packId = item.packId;
					servers.add(server);
				}

				List slices = new ArrayList();
				JSONArray sliceArray = json.getJSONArray("slices");
				for (int i = 0; i < sliceArray.length(); i++) {
					JSONObject obj = sliceArray.getJSONObject(i);
					DownloadItem slice = new DownloadItem();
					slice.packId = item.packId;
					slice.packageName = item.packageName;
					slice.extension = item.extension;
					slice.url = item.url;
					slice.fileLength = length;
					slice.fileMd5 = fileMd5;
					slice.fileName = obj.getString("file_name");
					slice.sliceLength = obj.getInt("slice_length");
					slice.serverPos = obj.getInt("server_ppos");
					slice.filePos = obj.getInt("file_pos");
					slice.crc = obj.getString("crc");
					slice.md5 = obj.getString("md5");
					slices.add(slice);
				}
				DownloadDao.insertServers(servers);
				DownloadDao.insertSlices(slices);
			}

			// 每个服务器先分一个碎片，其余的在碎片下完后再分
			manager.start();
			List servers = ListSortTrimmer.sortAndTrim(DownloadDao.getServers(item.packId));
			List slices = DownloadDao.getUnfinishedSlices(item.packId, servers.size());
			if (slices.size() == 0) {
				return 0;
			}
			for (int i = 0; i < slices.size(); i++) {
				DownloadItem slice = (DownloadItem) slices.get(i);
				slice.durl = ((ServerInfo) servers.get(i)).url + slice.fileName;
				DownloadDao.updateSliceStatus(slice.sliceId, slice.fileName, 2, slice.packId);
			}
			manager.addItems(slices);
			return 1;
		} catch (Exception e) {
			Logger.error(logTag, e);
		}
		return 0;
	}

	/*安装下载好的词库*/
	void install(DownloadItem item) {
		if (".audio".equals(item.type)) {
			new AudioDownloadThread(this, item).start();
		} else {
			((NewOffLineDownActivity) context).updateInstallProgress(context.getString(R.string.ciku_ciku_file));
			new Thread(new InstallCikuRunnable(this, items.indexOf(item),
					FileUtils.getDownloadFilePath(item, false))).start();
		}
	}

	/*接收下载进度广播：id 1进度，2文件校验失败，3暂停或失败，4下载完成*/
	public static class NumberReciver extends BroadcastReceiver {
		final NewCiKuListAdapter adapter;

		NumberReciver(NewCiKuListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int id = intent.getIntExtra("id", 0);
			int progress = intent.getIntExtra("progress", 0);
			String url = intent.getStringExtra("url");
			DownloadItem item = adapter.itemsByKey.get(url);
			switch (id) {
			case 1:
				adapter.handler.post(new ProgressUpdateRunnable(this, url, progress));
				break;
			case 2:
				adapter.handler.post(new DownloadErrorRunnable(this, url, context));
				break;
			case 3:
				// 任务已停止（暂停时或多次重试失败后）
				if (item != null && adapter.managers.get(item.packId) == null) {
					adapter.downloadItems.remove(item.name);
					adapter.downloadUrls.remove(item.name);
					if (progress == 0) {
						DialogManager.getInstance().showToastById(context, R.string.ciku_down_erro1, 1000);
						Message msg = new Message();
						msg.what = 3;
						msg.obj = item;
						adapter.handler.sendMessage(msg);
					} else {
						item.progress = progress;
						item.status = "3";
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 4:
				if (item != null) {
					adapter.downloadItems.remove(item.name);
					adapter.downloadUrls.remove(item.name);
					item.progress = 100;
					item.status = "7";
					adapter.notifyDataSetChanged();
					adapter.install(item);
				}
				break;
			}
		}
	}
}
