package cn.telleto.android.digitize.load;

/**
 * 用于加载词典数据时的回调
 */
public interface LoadCallback{

	/**
	 * 加载成功
	 */
	public void onLoadSuccess();
	
	/**
	 * 开始加载
	 */
	public void onLoadStart();
	
	/**
	 * 加载失败
	 */
	public void onLoadFailure();
	
	/**
	 * 词典数据已经准备好
	 */
	public void onDictionaryReady();
	
}
