/*
 * Drives the word-plan home screen. It shows the empty-plan view when there are no familiar words
 * and no review plan, and the plan view otherwise. The plan view holds a 3D pie chart drawn in a
 * WebView from HTML that buildPieChartHtml generates. That page calls back through
 * HomeJavascriptInterface, registered as "DICT", to report the chart size and slice taps. Plan
 * data lives in package-private fields that refreshPlanState turns into view state. PlanHandler is
 * posted message 1 on resume and when loading is dismissed. The two status buttons store their
 * status number as a tag, numbered like the cases of openPlanByState and handleReviewClick.
 */
package cn.telleto.android.digitize.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.SyncMode;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.DensityUtils;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

/**
 * 单词学习计划第一级页面
 */
public class WordPlanBriefActivity extends BaseActivity {
	/**
	 * pieWidth and pieMinorAxis are written by HomeJavascriptInterface from the size the chart
	 * script reports. pieOffset, pieYHeight, pieTopPadding, chartWidth and chartHeight are written
	 * into the chart options by buildPieChartHtml, and pieYHeight is also added into pieMinorAxis.
	 */
	int pieMinorAxis;
	int pieWidth;
	int pieOffset;
	int pieYHeight;
	int pieTopPadding;
	int chartHeight;
	int chartWidth;
	int pieExtra;
	// UI相关变量
	/* title bar */
	private TextView titleView = null;
	private Button syncButton = null;

	/* 无学习计划页面 */
	private View emptyPlanView = null;
	private TextView noPlanTextView = null;
	private Button createPlanButton = null;

	/* 有学习计划页面 */
	private View planView = null;
	private TextView vocabularyCountView = null;
	WebView pieWebView = null;
	private WebSettings webSettings = null;
	private WebViewClient webViewClient = null;
	ImageView coverImage = null;
	Button planTextButton = null;
	float pieRatio = 0.56f;
	private TextView syncTimeView = null;
	private Button reviewButton;

	// 数据相关变量
	String syncTime = null;
	/**
	 * Counts per familiarity level, with level n at index n - 1. buildPieChartHtml reads indices 0
	 * to 4, so the list needs at least five entries, and the bridge casts its elements to Integer.
	 */
	List familiarCounts = null;
	int familiarWordCount = 0;
	int reviewOverCount = 0;

	int reviewDueCount = 0;
	int reviewPlanCount = 0;
	/**
	 * When the plan has review words, this flag makes updateContent show the renew-plan state
	 * ahead of any due or finished review.
	 */
	boolean planRenewable = false;

	private PlanClickListener clickListener = null;
	/**
	 * 初始化各种View
	 */
	private void initViews() {
		findViewById(R.id.word_ready_plan_layout).setBackgroundColor(
				getResources().getColor(R.color.default_background));

		findViewById(R.id.word_ready_plan_layout).setBackgroundColor(
				getResources().getColor(R.color.default_background));

		initTitleBar();
		initEmptyPlanViews();
		initPlanViews();

		syncTimeView = (TextView) findViewById(R.id.plan_sync_time);
	}

	/**
	 * Message 1 comes from onResume and onLoadingDismissed, and message 0 comes from the
	 * JavaScript bridge once the chart has reported its size.
	 */
	Handler handler = new PlanHandler(this);

	/**
	 * 学习计划的数据变化时调用此函数更新UI
	 */
	final void refreshPlanState() {
		// The empty page is shown only when both counts are zero. With familiarWordCount 0 and
		// reviewPlanCount 3, the plan view still shows, with the pie made invisible by
		// updateContent.
		if ((familiarWordCount == 0) && (reviewPlanCount == 0)) {
			emptyPlanView.setVisibility(View.VISIBLE);
			planView.setVisibility(View.GONE);
		} else {
			emptyPlanView.setVisibility(View.GONE);
			planView.setVisibility(View.VISIBLE);

			updateContent();
		}
	}

	/**
	 * 根据学习计划数据更新有学习计划页面的内容
	 */
	private void updateContent() {
		// Renders the familiar-word count in red followed by the label in dark grey, parsed as
		// HTML.
		StringBuilder builder = new StringBuilder();
		builder.append("<font color='#ff0000'>").append(familiarWordCount)
				.append("</font>");
		builder.append("<font color='#222222'>")
				.append(getString(R.string.home_vocabulary_familiarity))
				.append("</font>");
		vocabularyCountView.setText(Html.fromHtml(builder.toString()));

		if (familiarWordCount == 0) {
			// INVISIBLE rather than GONE keeps the chart's space in the layout.
			pieWebView.setVisibility(View.INVISIBLE);
		} else {
			pieWebView.setVisibility(View.VISIBLE);
		}

		String html = buildPieChartHtml();
		// The page is loaded only when familiarCounts is present, because buildPieChartHtml
		// returns null without it, and only when neither chart dimension is negative.
		if (!StringTool.isEmpty(html) && chartHeight > -1 && chartWidth > -1) {
			pieWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
					null);
		}

		// The state is chosen in order. No review plan gives text 0 and button 3. Renewable gives
		// 2 and 4. Otherwise text 1 is shown, and the button is 0 if any review is due, else 2 if
		// any is over, else 1. Example: reviewPlanCount 10, not renewable, reviewDueCount 0,
		// reviewOverCount 4 gives text 1 and button 2.
		if (reviewPlanCount == 0) {
			updatePlanTextButton(0);
			updateReviewButton(3);
		} else if (planRenewable) {
			updatePlanTextButton(2);
			updateReviewButton(4);
		} else {
			updatePlanTextButton(1);
			if (reviewDueCount != 0) {
				updateReviewButton(0);
			} else if (reviewOverCount != 0) {
				updateReviewButton(2);
			} else {
				updateReviewButton(1);
			}
		}

		// With no sync time recorded, a fixed tip is shown instead of the prefixed time.
		if (StringTool.isEmpty(syncTime)) {
			syncTimeView.setText(R.string.word_plan_sync_none_tip);
		} else {
			syncTimeView.setText(getString(R.string.synctime) + syncTime);
		}
	}

	/**
	 * 确认新建复习计划
	 * 
	 * @param isRenew
	 *            true:重修计划，先弹出确认对话框;false:直接打开学习计划页面
	 */
	private void confirmNewPlan(boolean isRenew) {
		// The same WordPlanActivity intent is either started at once or handed to both dialog
		// listeners, together with the dialog, for the renew case.
		final Intent intent = new Intent();
		intent.setClass(this, WordPlanActivity.class);

		if (isRenew) {
			final Dialog dialog = new Dialog(this, R.style.MyDialog);
			View dialogView = View.inflate(this, R.layout.dialog_text, null);
			TextView text = (TextView) dialogView
					.findViewById(R.id.dialog_content_text);
			text.setText(R.string.word_plan_create_new_tip);
			Button btnOk = (Button) dialogView.findViewById(R.id.sureBtn);
			btnOk.setText(R.string.yes);
			btnOk.setOnClickListener(new CreatePlanConfirmListener(this,intent,dialog));
			Button btnNo = (Button) dialogView.findViewById(R.id.cancelBtn);
			btnNo.setText(R.string.no);
			btnNo.setOnClickListener(new CreatePlanCancelListener(this,intent,dialog));
			
			dialog.show();
			dialog.setContentView(dialogView);

		} else {
			startActivity(intent);
		}
	}

	/**
	 * 更新计划提示Button的文字
	 * 
	 * @param status
	 *            Button文字的状态，共有以下几种: 0:无学习计划; 1:复习; 2:重修计划
	 */
	private void updatePlanTextButton(int status) {
		// The tag is set even for an unknown status, which then leaves the text unchanged.
		planTextButton.setTag(status);
		switch (status) {
		case 0:
			planTextButton.setText(R.string.home_no_review_plan_tip);
			break;
		case 1:
			planTextButton.setText(String.format(
					getString(R.string.home_review_plan_count), reviewPlanCount));
			break;
		case 2:
			planTextButton.setText(R.string.home_review_plan_success);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新复习按钮的状态
	 * 
	 * @param status
	 *            复习按钮的状态: 0:复习; 1:无需复习; 2:复习完成; 3:新建计划; 4:重修计划
	 */
	private void updateReviewButton(int status) {
		// Status 0 formats reviewDueCount into its text. Statuses 0 and 2 use the cyan background,
		// 1 uses the grey background, and 3 and 4 use the blue background.
		reviewButton.setTag(status);
		switch (status) {
		case 0:
			reviewButton.setText(String.format(
					getString(R.string.home_review_plan_tip), reviewDueCount));
			reviewButton.setBackgroundResource(R.drawable.btn_rectangle_cyan);
			break;
		case 1:
			reviewButton.setText(R.string.word_plan_review_none);
			reviewButton
					.setBackgroundResource(R.drawable.image_rectangle_grey_bg_n);
			break;
		case 2:
			reviewButton.setText(R.string.home_review_plan_over);
			reviewButton.setBackgroundResource(R.drawable.btn_rectangle_cyan);
			break;
		case 3:
			reviewButton.setText(R.string.home_review_new_plan);
			reviewButton.setBackgroundResource(R.drawable.btn_rectangle_blue);
			break;
		case 4:
			reviewButton.setText(R.string.home_review_renew_plan);
			reviewButton.setBackgroundResource(R.drawable.btn_rectangle_blue);
			break;
		default:
			break;
		}
	}

	final void openPlanByState(int status) {
		// Status 0 opens plan creation. Statuses 1 and 2 both open WordReadyPlanActivity. Any
		// other value does nothing.
		switch (status) {
		case 0:
			final Intent intent = new Intent();
			intent.setClass(this, WordPlanActivity.class);
			startActivity(intent);
			break;
		case 1:
			final Intent intent1 = new Intent();
			intent1.setClass(this, WordReadyPlanActivity.class);
			startActivity(intent1);
			break;
		case 2:
			final Intent intent2 = new Intent();
			intent2.setClass(this, WordReadyPlanActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	final void handleReviewClick(int status) {
		// Unknown statuses fall into case 1 and do nothing. Statuses 3 and 4 both go through
		// confirmNewPlan, and only 4 asks for confirmation first. Statuses 0, 3 and 4 also log a
		// statistics event.
		switch (status) {
		default:
		case 1: // 无需复习
			break;
		case 3: // 新建计划
			StatisticsManager.getInstance().logEvent("j19");
			confirmNewPlan(false);
			break;
		case 4: // 重修计划
			StatisticsManager.getInstance().logEvent("j20");
			confirmNewPlan(true);
			break;
		case 2: // 复习完成
			final Intent intent2 = new Intent();
			intent2.setClass(this, WordReviewSummaryActivity.class);
			startActivity(intent2);
			break;
		case 0: // 复习
			StatisticsManager.getInstance().logEvent("j18");
			final Intent intent1 = new Intent();
			intent1.setClass(this, WordReviewActivity.class);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * 初始化标题header
	 */
	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.centerTitle);
		// The usual left button is hidden, and the rectangular left button takes its place as the
		// sync button.
		findViewById(R.id.left_btn).setVisibility(View.GONE);
		syncButton = (Button) findViewById(R.id.left_rectangle_btn);

		titleView.setText(R.string.word_plan_title);
		syncButton.setVisibility(View.VISIBLE);
		syncButton.setText(R.string.memo_sync);
		// clickListener must already exist here; onCreate builds it before initViews.
		syncButton.setOnClickListener(clickListener);
	}

	/**
	 * 初始化无学习计划页面
	 */
	private void initEmptyPlanViews() {
		emptyPlanView = findViewById(R.id.no_word_ready_plan_view);
		noPlanTextView = (TextView) findViewById(R.id.no_word_plan_text);
		createPlanButton = (Button) findViewById(R.id.create_new_plan);

		noPlanTextView.setOnClickListener(clickListener);
		createPlanButton.setOnClickListener(clickListener);
	}

	/**
	 * 初始化有学习计划页面
	 */
	private void initPlanViews() {
		planView = findViewById(R.id.word_plan_view);
		vocabularyCountView = (TextView) findViewById(R.id.home_vocabulary_count);

		reviewButton = (Button) findViewById(R.id.start_word_plan_review);
		reviewButton.setOnClickListener(clickListener);

		coverImage = (ImageView) findViewById(R.id.home_zhezhaoIV);
		planTextButton = (Button) findViewById(R.id.home_plan_text);
		planTextButton.setOnClickListener(clickListener);

		/* webview */
		initWebView();
	}

	/**
	 * 初始化webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		pieWebView = (WebView) findViewById(R.id.homePieWebView);
		pieWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		pieWebView.setHorizontalScrollBarEnabled(false);
		pieWebView.setVerticalScrollBarEnabled(false);
		// Scroll bars and focus are turned off, and touches go to PieWebViewTouchListener.
		pieWebView.setOnTouchListener(new PieWebViewTouchListener(this));
		pieWebView.setFocusable(false);
		webSettings = pieWebView.getSettings();
		// JavaScript must be on for the chart scripts and for the calls through the bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLightTouchEnabled(true);

		pieWebView.setWebViewClient(webViewClient);
		// A color of 0 is fully transparent, so the layout behind the chart shows through.
		pieWebView.setBackgroundColor(0);
		pieWebView.addJavascriptInterface(new HomeJavascriptInterface(this), "DICT");

		ViewTreeObserver vto = pieWebView.getViewTreeObserver();
		// The listener is called on each global layout pass of the chart view's tree.
		vto.addOnGlobalLayoutListener(new PieWebViewLayoutListener(this));
	}

	/**
	 * 根据不同的状态更新"没有学习计划"页面的文本
	 */
	private void updateNoPlanText() {
		String text = "<font color='#999999'>"
				+ getString(R.string.no_category_tip03)
				+ "</font><font color='#60b1f0'><u>"
				+ getString(R.string.no_category_tip04)
				+ "</u></font><font color='#999999'>"
				+ getString(R.string.no_word_plan1);

		// The two texts differ only in the underlined middle string; a logged-in user gets
		// no_category_tip07 instead of no_category_tip04.
		if (isLogin) {
			text = "<font color='#999999'>"
					+ getString(R.string.no_category_tip03)
					+ "</font><font color='#60b1f0'><u>"
					+ getString(R.string.no_category_tip07)
					+ "</u></font><font color='#999999'>"
					+ getString(R.string.no_word_plan1);
		}

		noPlanTextView.setText(Html.fromHtml(text));
	}

	/**
	 * 获取学习计划的饼状图
	 * 
	 * @return 饼状图页面的HTML，无数据时返回null
	 */
	private String buildPieChartHtml() {
		// With no counts there is no page, and updateContent then skips loading the WebView.
		if (familiarCounts == null) {
			return null;
		}
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width\"/> ");
		html.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/ichartjs.base.js\"></script>");
		html.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/ichartjs.pie.js\"></script>");
		html.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/ichart.pie3d.js\"></script>");
		html.append("<link rel=\"stylesheet\" href=\"file:///android_asset/html/demo.css\" type=\"text/css\"/>");
		html.append("<script type=\"text/javascript\">");
		html.append("function notice_text(type,text){window.DICT.ToDo(type+':'+text);}");
		html.append("$(function(){");
		html.append("var data =[");
		// Slices are named '1' to '5'. The click listener sends a slice's name back as the
		// familiarity level.
		html.append("{name : '1',value : " + familiarCounts.get(0)
				+ ",color:'#ff7c7b'},");
		html.append("{name : '2',value : " + familiarCounts.get(1)
				+ ",color:'#f7c37d'},");
		html.append("{name : '3',value : " + familiarCounts.get(2)
				+ ",color:'#fa7bee'},");
		html.append("{name : '4',value : " + familiarCounts.get(3)
				+ ",color:'#38ceec'},");
		html.append("{name : '5',value : " + familiarCounts.get(4)
				+ ",color:'#92e98f'}");
		html.append("];");

		Logger.debug("WordPlanBriefActivity", "pie_minor_axis = "
				+ pieMinorAxis);
		// The label font size and the increment are converted from dp to pixels for this screen.
		int fontsize = DensityUtils.dpToPx(this, 14.0f);
		int increment = DensityUtils.dpToPx(this, 20.0f);

		// The top padding is doubled, and the side offsets are negated. With pieTopPadding 10 and
		// pieOffset 5, this gives padding:'20 -5 0 -5'.
		String padding = "padding:'" + (pieTopPadding * 2) + " "
				+ (0 - pieOffset) + " 0 " + (0 - pieOffset) + "'";
		String width = "width : " + chartWidth;
		String height = "height : " + chartHeight;
		String yHeight = "yHeight:" + pieYHeight;
		String incrementOption = "increment:" + increment;

		// Slice borders are off. A tapped slice sends 'onclick' with its name, and parseText
		// labels each slice with its raw count.
		String subOption = "sub_option:{"
				+ "border:{enable:false},label : {background_color:'#78c5d5',sign:false,line_height:10,padding:5,border:{enable:true,radius:10,color:'#727171'},fontsize:"
				+ fontsize
				+ ","
				+ "fontweight:200,"
				+ "color : '#ffffff'"
				+ "},"
				+ "listeners:{"
				+ "click:function(r,e,m){"
				+ "notice_text('onclick',r.get('name'));"
				+ "},"
				+ "parseText:function(d, t){"
				+ "return d.get('value')+\"\";"
				+ "}"
				+ "}" + "}";

		html.append("var chart = new iChart.Pie3D({");
		html.append("render : 'canvasDiv'" + ",");
		html.append(padding + ",");
		html.append(width + ",");
		html.append(height + ",");
		html.append("data:data" + ",");
		html.append("background_color : '#f0f0f0'" + ",");
		html.append("shadow:true" + ",");
		html.append("shadow_color:'#c2d3d5'" + ",");
		html.append("shadow_blur:8" + ",");
		html.append("color_factor:0.28" + ",");
		html.append("gradient:false" + ",");
		html.append("gradient_mode:'RadialGradientOutIn'" + ",");
		html.append("showpercent:false" + ",");
		html.append("decimalsnum:2" + ",");
		html.append("border:false" + ",");
		html.append("animation:true" + ",");
		// 饼图层高
		html.append(yHeight + ",");
		// 饼图倾斜角
		html.append("zRotate:28" + ",");
		html.append("mutex:true" + ",");
		html.append("offset_angle:0" + ",");
		html.append("align:'center'" + ",");
		html.append("bound_event: null" + ",");
		html.append(incrementOption + ",");
		// 扇形文字
		html.append(subOption);
		html.append("});");
		// Runs after the chart is built and before it is drawn, and reports the semi-axes as
		// "major|minor" for the bridge to store.
		html.append("notice_text('setsize',chart.get('sub_option.semi_major_axis')+'|'+chart.get('sub_option.semi_minor_axis'));");
		html.append("chart.draw();");
		html.append("});");
		html.append("</script>");
		html.append("</head>");
		html.append("<body bgcolor='#f0f0f0'>");
		// This div is the render target named by the render option.
		html.append("<div id='canvasDiv'></div>");
		html.append("</body></html>");
		return html.toString();
	}

	@Override
	public void onLoadingDismissed() {
		// Posts the same refresh message as onResume.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_plan_brief);
		// Must come before initViews, which attaches this listener to the title, empty-plan and
		// plan buttons.
		clickListener = new PlanClickListener(this);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsManager.getInstance().logEvent("ja");

		// Default categories are ensured before the refresh posted below.
		StudyDao.ensureDefaultCategories(userId);
		// The link text is rebuilt on every resume, so it follows the current isLogin.
		updateNoPlanText();

		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		// The empty page stays hidden until the next refreshPlanState picks a view again.
		emptyPlanView.setVisibility(View.GONE);
		super.onPause();
	}

	/**
	 * 点击返回键时
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows the quit dialog and consumes the key, so the activity does not finish.
			DialogManager.getInstance().showQuitDialog(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			// Request code 27 with RESULT_OK asks for a plan sync; other codes and results are
			// ignored.
			case 27:
				requestMemoOperation(SyncMode.SYNC_PLAN);
				break;
			default:
				break;
			}
		}
	}
}
