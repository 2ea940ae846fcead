/*
 * Fills two containers given by the caller with one word's review card: the header gets the
 * display word and one row per pronunciation entry, and the body gets the summary text centred.
 * setContainers must be called before bind, and setSoundListener too if sound taps should be
 * handled. bind clears both containers and rebuilds them from the memo's parsed detail; a null
 * memo leaves them unchanged, and a memo without parsed detail leaves them empty. currentWord is
 * static, so all binder instances share the last bound word.
 */
package cn.telleto.android.digitize.load;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.MemoDetail;
import cn.telleto.android.digitize.memo.MemoEntry;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.view.PlanTitleTextView;
import cn.telleto.android.digitize.view.SymbolTextView;

import java.util.List;

public class WordReviewViewBinder {

	private Activity activity = null;
	private LayoutInflater inflater;
	private static MemoItem currentWord = null;

	private LinearLayout headerContainer;
	private RelativeLayout definitionContainer;
	/**
	 * Attached to each sound image as rows are built, so rows bound earlier keep the listener set
	 * then.
	 */
	private View.OnClickListener soundListener;

	public WordReviewViewBinder(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	private void bindContent(MemoDetail detail) {
		addHeader(detail.getDisplayWord());
		addPronunciations(detail);
	}

	/**
	 * An empty title adds nothing; otherwise the cleaned title is rendered as HTML and centred
	 * horizontally.
	 */
	private void addHeader(String title) {
		if (!StringTool.isEmpty(title)) {
			PlanTitleTextView titleView = new PlanTitleTextView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;

			titleView.setText(Html.fromHtml(HtmlTextUtils.cleanText(title)));
			headerContainer.addView(titleView, params);
		}
	}

	/**
	 * One layout params object is shared by all rows. Each non-null entry inflates a
	 * word_review_pron_item row whose sound image carries the key, uwid, audio key and language
	 * for the click listener; the phonetic text stays empty when the entry has none.
	 */
	private void addPronunciations(MemoDetail detail) {
		List items = detail.getItems();
		if (StringTool.isEmptyList(items)) {
			return;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		for (Object obj : items) {
			MemoEntry item = (MemoEntry) obj;
			if (item != null) {
				RelativeLayout view = (RelativeLayout) inflater.inflate(
						R.layout.word_review_pron_item, null);
				MyImageView soundImage = (MyImageView) view
						.findViewById(R.id.sound_image);
				TextView langText = (TextView) view
						.findViewById(R.id.lang_text);
				SymbolTextView soundText = (SymbolTextView) view
						.findViewById(R.id.symbol_text);

				soundImage.setClickType(0);
				soundImage.setWord(detail.getKey());
				soundImage.setAuthor(detail.getUwid());
				soundImage.setAudioKey(item.getAudioKey());
				soundImage.setLanguage(item.getLanguage());
				soundImage.setOnClickListener(soundListener);

				langText.setText(StringTool.getLanguageName(item.getLanguage()));
				soundText.setText("");

				if (!StringTool.isEmpty(item.getPhonetic())) {
					soundText.setText(item.getPhonetic());
				}

				view.setPadding(0, DictionaryStyle.DP_5, 0,
						DictionaryStyle.DP_5);
				headerContainer.addView(view, params);
			}
		}
	}

	/**
	 * Adds nothing when currentWord is null; otherwise the body is cleared again before the
	 * definition view is added.
	 */
	private void addDefinition(MemoDetail detail) {
		if (currentWord != null) {
			definitionContainer.removeAllViews();
		} else {
			return;
		}

		View view = inflater.inflate(R.layout.word_review_define_item, null);
		BaseTextView definitionText = (BaseTextView) view
				.findViewById(R.id.word_detail_text);
		// The style flag is the inverse of StringTool.checkFlag on the key.
		definitionText.setStyleFlag(!StringTool.checkFlag(detail.getKey()));
		definitionText.setText(Html.fromHtml(HtmlTextUtils.cleanText(detail
				.getSummary())));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		definitionContainer.addView(view, params);
	}

	public void setSoundListener(View.OnClickListener listener) {
		soundListener = listener;
	}

	/**
	 * Header views are added with centre-horizontal gravity and the body view is centred in its
	 * parent.
	 */
	public void setContainers(LinearLayout headerView, RelativeLayout bodyView) {
		headerContainer = headerView;
		definitionContainer = bodyView;
	}

	/**
	 * currentWord is set before the null check, so binding null also clears the shared word. The
	 * header is filled before the definition.
	 */
	public void bind(MemoItem memo) {
		currentWord = memo;

		if (currentWord == null) {
			return;
		}

		headerContainer.removeAllViews();
		definitionContainer.removeAllViews();

		MemoDetail parsed = memo.getParsed();
		if (parsed != null) {
			bindContent(parsed);
			addDefinition(parsed);
		}
	}
}
