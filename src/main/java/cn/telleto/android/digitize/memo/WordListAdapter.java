/*
 * Binds MemoItem entries to word rows, which are either group headers showing a label or word
 * rows. A word row has a sound icon, a styled headword, optional pronunciation, added time, a
 * familiarity icon and a definition. Display options are held in flags that callers set through
 * setters. Only the setters that take a notify flag can refresh the list at once; setHideAddTime
 * and setHideFamiliar change nothing until the next refresh. The one click listener from the
 * constructor is attached to the sound, familiarity and detail icons. The familiarity icon carries
 * its position and the detail icon is tagged with the word's uwid, so the listener can tell which
 * row was tapped.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.List;

public class WordListAdapter extends BaseAdapter {

	private Context context;

	private List items;

	private View.OnClickListener clickListener;

	private boolean hideAddTime;

	private boolean showDefine;

	/**
	 * Position that shows the mark icon. It is -1 when no row is marked, because positions start
	 * at 0.
	 */
	private int markedPosition = -1;

	private boolean hideFamiliar;
	
	/**
	 * Only the row at this position shows its definition container. It is -1 when no row is
	 * expanded.
	 */
	private int expandedPosition = -1;
	
	private boolean showPronunciation;

	public WordListAdapter(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.items = null;
		this.clickListener = clickListener;
		this.hideAddTime = false;
		this.showDefine = false;
		this.showPronunciation = false;
		this.hideFamiliar = false;
	}

	public List getItems() {
		return items;
	}

	public void setMarkedPosition(int position, boolean notify) {
		this.markedPosition = position;
		if (notify) {
			super.notifyDataSetChanged();
		}
	}

	public void setItems(List items) {
		this.items = items;
		super.notifyDataSetChanged();
	}

	public void setHideAddTime(boolean hideAddTime) {
		this.hideAddTime = hideAddTime;
	}

	public void setShowDefine(boolean showDefine, boolean notify) {
		this.showDefine = showDefine;
		if (notify) {
			super.notifyDataSetChanged();
		}
	}

	public void setExpandedPosition(int position, boolean notify) {
		this.expandedPosition = position;
		if (notify) {
			super.notifyDataSetChanged();
		}
	}

	public void setHideFamiliar(boolean hideFamiliar) {
		this.hideFamiliar = hideFamiliar;
	}

	public void setShowPronunciation(boolean showPronunciation, boolean notify) {
		this.showPronunciation = showPronunciation;
		if (notify) {
			super.notifyDataSetChanged();
		}
	}

	public boolean isShowDefine() {
		return showDefine;
	}

	public int getExpandedPosition() {
		return expandedPosition;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a null or empty list. Otherwise the position goes straight to
		// List.get.
		return (items == null || items.size() <= 0) ? null : items
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items != null && position < items.size()) {
			MemoItem item = (MemoItem) items.get(position);
			WordItemHolder holder;
			// Rows without the R.id.wordItem id are not reused. A new row is inflated and all its
			// views are cached in a WordItemHolder tag.
			if (convertView == null || convertView.getId() != R.id.wordItem) {
				convertView = View.inflate(context, R.layout.worditem, null);
				holder = new WordItemHolder(this);
				holder.groupView = convertView.findViewById(R.id.memoGroupView);
				holder.groupContent = (TextView) convertView
						.findViewById(R.id.groupContentTV);
				holder.basicView = convertView
						.findViewById(R.id.wordBasicView);
				holder.markIcon = (ImageView) convertView
						.findViewById(R.id.markIV);
				holder.soundIcon = (MyImageView) convertView
						.findViewById(R.id.wordSoundIV);
				holder.familiarIcon = (CategoryImageView) convertView
						.findViewById(R.id.familiarIV);
				holder.keyView = (BaseTextView) convertView
						.findViewById(R.id.memoKeyView);
				holder.pronView = (TextView) convertView
						.findViewById(R.id.memoPronView);
				holder.addTimeView = (TextView) convertView
						.findViewById(R.id.memoAddtimeView);
				holder.defineView = (BaseTextView) convertView
						.findViewById(R.id.wordDefineTV);
				holder.defineContainer = convertView
						.findViewById(R.id.wordDefineView);
				holder.moreDefineView = (BaseTextView) convertView
						.findViewById(R.id.wordMoreDefineTV);
				holder.detailIcon = (ImageView) convertView
						.findViewById(R.id.lookWordDetailIV);
				convertView.setTag(holder);
			} else {
				holder = (WordItemHolder) convertView.getTag();
			}
			
			// A header row shows only its label. The word part and definition container are hidden
			// because a recycled word row may have left them visible.
			if (item.isHeader()) {
				holder.groupContent.setText(item.getLabel());
				holder.groupView.setVisibility(View.VISIBLE);
				holder.basicView.setVisibility(View.GONE);
				holder.defineContainer.setVisibility(View.GONE);
			} else {
				// A blank or whitespace-only audio key dims the icon to alpha 30 and removes its
				// listener. A real key gives alpha 200 and passes key, word and language to the
				// icon for playback.
				if (item.getAudioKey() != null && item.getAudioKey().trim().length() > 0) {
					holder.soundIcon.setAudioKey(item.getAudioKey());
					holder.soundIcon.setWord(item.getDisplayWord());
					holder.soundIcon.setLanguage(item.getLanguage());
					holder.soundIcon.setAlpha(200);
					holder.soundIcon.setOnClickListener(clickListener);
				} else {
					holder.soundIcon.setAlpha(30);
					holder.soundIcon.setOnClickListener(null);
				}

				holder.keyView.setStyleFlag(StringTool.checkFlag(item.getUwid()));
				holder.keyView.setText(Html.fromHtml(HtmlTextUtils.cleanText(item.getDisplayWord())));
				// The mark is shown only when familiarity is not hidden. So setting hideFamiliar
				// also hides a marked row's mark.
				if (markedPosition == position && !hideFamiliar) {
					holder.markIcon.setVisibility(View.VISIBLE);
				} else {
					holder.markIcon.setVisibility(View.GONE);
				}

				// With showPronunciation on, the text is the StringTool.getDefaultLanguage prefix
				// for the uwid followed by the phonetic in brackets. For example, phonetic "ab"
				// becomes the prefix plus "[ab]", in the app's phonetic typeface. A blank phonetic
				// clears the text and hides the view whatever the flag.
				if (item.getPhonetic() != null&& item.getPhonetic().trim().length() > 0) {
					if (showPronunciation) {
						holder.pronView.setTypeface(DigitizeApplication.getInstance().getPhoneticTypeface());
						holder.pronView.setText(StringTool.getDefaultLanguage(item.getUwid()) + '[' + item.getPhonetic() + ']');
						holder.pronView.setVisibility(View.VISIBLE);
					} else {
						holder.pronView.setVisibility(View.GONE);
					}
				} else {
					holder.pronView.setText("");
					holder.pronView.setVisibility(View.GONE);
				}

				if (!hideAddTime) {
					holder.addTimeView.setText(TimeUtil.formatRelativeTime(item.getCreateTime(), context));
					holder.addTimeView.setVisibility(View.VISIBLE);
				} else {
					holder.addTimeView.setText("");
					holder.addTimeView.setVisibility(View.GONE);
				}

				if (!hideFamiliar) {
					holder.familiarIcon.setOnClickListener(clickListener);
					holder.familiarIcon.setPosition(position);
					holder.familiarIcon.setFamiliarLevel(item.getFamiliarity());
					// Levels 1 to 5 each choose their own drawable. Any other level leaves the
					// icon's current image as it is.
					switch (item.getFamiliarity()) {
					case 1:
						holder.familiarIcon.setImageResource(R.drawable.familiar01_right);
						break;
					case 2:
						holder.familiarIcon.setImageResource(R.drawable.familiar02_right);
						break;
					case 3:
						holder.familiarIcon.setImageResource(R.drawable.familiar03_right);
						break;
					case 4:
						holder.familiarIcon.setImageResource(R.drawable.familiar04_right);
						break;
					case 5:
						holder.familiarIcon.setImageResource(R.drawable.familiar05_right);
						break;
					}
					holder.familiarIcon.setVisibility(View.VISIBLE);
				} else {
					holder.familiarIcon.setVisibility(View.GONE);
				}

				// The definition uses the opposite style flag from the headword. moreDefineView is
				// filled from the summary even when showDefine is off, so an expanded row can show
				// it. A blank summary clears it and hides defineView.
				if (item.getSummary() != null && item.getSummary().trim().length() > 0) {
					if (showDefine) {
						holder.defineView.setStyleFlag(!StringTool.checkFlag(item.getUwid()));
						holder.defineView.setText(Html.fromHtml(HtmlTextUtils.cleanText(item.getSummary())));
						holder.defineView.setVisibility(View.VISIBLE);
					} else {
						holder.defineView.setVisibility(View.GONE);
					}

					holder.moreDefineView.setStyleFlag(!StringTool.checkFlag(item.getUwid()));
					holder.moreDefineView.setText(Html.fromHtml(HtmlTextUtils.cleanText(item.getSummary())));
				} else {
					holder.moreDefineView.setText("");
					holder.defineView.setVisibility(View.GONE);
				}

				holder.detailIcon.setOnClickListener(clickListener);
				holder.detailIcon.setTag(item.getUwid());
				// Expansion is checked last for word rows, after the summary is bound. At most one
				// position shows the definition container, so calling setExpandedPosition with
				// notify collapses the row expanded before.
				if (this.expandedPosition == position) {
					holder.defineContainer.setVisibility(View.VISIBLE);
				} else {
					holder.defineContainer.setVisibility(View.GONE);
				}

				holder.groupView.setVisibility(View.GONE);
				holder.basicView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
