package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 词条详情里可展开的一项（词组或义项）：标题栏加内容区，词组的内容按需加载
 * 类型：0词组，2义项；状态：0未加载，1加载中，2加载完成，3加载失败
 */
public class PhraseView extends LinearLayout {
	private int position = 0;
	private int type = 0;
	private int status = 0;
	private boolean expanded = false;
	private String title = null;
	/** 词组的uwid */
	private String word = null;
	private View titleView = null;
	private ImageView expandIcon = null;
	private LinearLayout contentLayout = null;
	private ProgressBar progressBar = null;
	private TextView reloadView = null;

	public PhraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWord(String word) {
		this.word = word;
	}

	/**
	 * 词组的uwid，即setWord设置的值
	 */
	public String getUwid() {
		return word;
	}

	public View getTitleView() {
		return titleView;
	}

	public void setTitleView(View titleView) {
		this.titleView = titleView;
	}

	public void setExpandIcon(ImageView expandIcon) {
		this.expandIcon = expandIcon;
	}

	/**
	 * 内容区，加载到的词组内容加在这里
	 */
	public LinearLayout getPhraseLayout() {
		return contentLayout;
	}

	public void setContentLayout(LinearLayout contentLayout) {
		this.contentLayout = contentLayout;
	}

	public ProgressBar getLoadingView() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getFailView() {
		return reloadView;
	}

	public void setReloadView(TextView reloadView) {
		this.reloadView = reloadView;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * 记录内容区是否展开（标题栏图标、内容区的显示由点击处理设置）
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
