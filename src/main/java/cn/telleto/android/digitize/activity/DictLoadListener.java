/*
 * Forwards dictionary-package load events to a BaseCdbActivity, logging progress and clearing the
 * activity's cdbLoadThread when a load ends in success or in an exception; onLoadFailure leaves
 * that field as it is.
 */
package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.load.LoadCallback;
import cn.telleto.android.digitize.util.Logger;

class DictLoadListener implements LoadCallback {

  DictLoadListener(BaseCdbActivity activity) {
    this.activity = activity;
  }

  final BaseCdbActivity activity;

  @Override
  public void onLoadFailure() {
    activity.onCdbLoadFailed();
  }

  @Override
  public void onDictionaryReady() {
    Logger.debug("BaseCdbActivity", "词典数据已经准备好");
  }

  public void onLoadException() {
    // Cleared before onCdbUnloaded runs, so that callback already sees cdbLoadThread as null.
    activity.cdbLoadThread = null;
    activity.onCdbUnloaded();
    Logger.debug("BaseCdbActivity", "加载词库包线程异常");
  }

  @Override
  public void onLoadStart() {
    Logger.debug("BaseCdbActivity", "加载词库包线程正在努力做事...");
    activity.refreshAfterCdb();
  }

  @Override
  public void onLoadSuccess() {
    activity.cdbLoadThread = null;
    activity.onCdbReady();
    // Cleared again after onCdbReady, so the field is null on return whatever onCdbReady assigns
    // to it.
    activity.cdbLoadThread = null;
    Logger.debug("BaseCdbActivity", "加载词库包线程结束");
  }
}
