/*
 * Builds the detail screen for one dictionary word inside containers that the caller supplies.
 * Call bindViews first to hand over the header and content containers; showWord then picks a
 * layout by the word's language code. "z" words get a row of labels, one per meaning, with one
 * meaning's entry shown at a time and switched by selectLabel. "u" words get a list of sense items
 * that can expand and collapse. The create* builders pass lists to fill* helpers, which call back
 * into create* for each item, and most builders return null when nothing would be shown so the
 * caller skips them. Click listeners are read from fields when views are built, so they must be
 * set before views are created.
 */
package cn.telleto.android.digitize.dictionary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.imagecache.ImageCache;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DensityUtils;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.HtmlUtil;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.ContentTextView;
import cn.telleto.android.digitize.view.LabelTextView;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.view.PhraseView;
import cn.telleto.android.digitize.view.SequenceNumberImageView;
import cn.telleto.android.digitize.view.SequenceNumberTextView;
import cn.telleto.android.digitize.view.SymbolTextView;
import cn.telleto.android.digitize.view.TitleTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WordDetailView {
    private Activity activity = null;
    /**
     * Raw map from Integer to display string, filled once by the constructor and read only through
     * circledNumber.
     */
    private HashMap circledNumbers = null;
    private String userId = null;
    /**
     * Static, so every WordDetailView instance reads and replaces the same current word, and
     * clear() on any instance resets it for all of them.
     */
    private static WordInfo currentWord = null;
    /**
     * Labels of the word last shown by showWord; selectLabel walks this array to move the chosen
     * flag.
     */
    private LabelTextView[] labelViews = null;
    private TextView wordTextView;
    private LinearLayout pronunciationLayout;
    private LinearLayout labelLayout;
    private LinearLayout contentLayout;
    private MyImageView addToFavoriteButton;
    /**
     * Created at field initialisation with a reference to this view, so it exists before any label
     * is built in showWord.
     */
    private OnClickListener labelClickListener = new WordDetailClickListener(
            this);
    /**
     * Attached to every sound icon and favorite button as it is created. MyImageView instances
     * tell their roles apart only by setClickType (1 pronunciation, 2 example, 3 meaning sound, 4
     * header favorite, 5 meaning favorite). The listener must be set before bindViews and
     * showWord, or those views keep a null listener.
     */
    private OnClickListener soundClickListener;
    private ScrollView scrollView;
    public LayoutInflater layoutInflater;
    private OnClickListener titleClickListener;
    private OnClickListener contentClickListener;

    /**
     * Needs a live Activity, because the inflater and every programmatically created view use it
     * as their context.
     */
    public WordDetailView(Activity activity) {
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
        initCircledNumbers();
    }

    /**
     * Builds one sense of a "u" word from the word_detail_phrase layout and returns null when the
     * sense has too little content. The progress bar and reload view in that layout are always
     * hidden here, because the content is filled at once and not loaded later.
     */
    private View createSenseItemView(WordExplanation sense,
                                     int position, int size) {
        PhraseView result = (PhraseView) layoutInflater.inflate(
                R.layout.word_detail_phrase, null);
        result.setPosition(position);
        result.setType(2);

        // A word with a single sense gets no title row; its content is shown directly on a card
        // background.
        if (position == 0 && size == 1) {
            result.findViewById(R.id.phraseItemTitleView).setVisibility(View.GONE);
            LinearLayout layout = (LinearLayout) result.findViewById(R.id.phraseItemContentView);
            result.findViewById(R.id.phrase_item_progressbar).setVisibility(
                    View.GONE);
            result.findViewById(R.id.reLoadView).setVisibility(View.GONE);

            fillSenseDetail(layout, sense);

            // Two or fewer children in the content layout count as an empty sense, and returning
            // null makes createPhraseListView skip it.
            if (layout.getChildCount() <= 2) {
                result = null;
            } else {
                layout.setVisibility(View.VISIBLE);
                layout.setBackgroundResource(R.drawable.image_word_detail_cx_bg);
                layout.setPadding(DictionaryStyle.DP_16_ALT, DictionaryStyle.DP_6, DictionaryStyle.DP_14_ALT, DictionaryStyle.DP_14_ALT);
                result.setPadding(0, DictionaryStyle.DP_10, 0, 0);
            }
        } else {
            // When there are several senses, each one gets a clickable title row and collapsible
            // content that PhraseView manages through the title view, expand icon and content
            // layout passed to it below.
            View layout = result.findViewById(R.id.phraseItemTitleView);
            layout.setPadding(DictionaryStyle.DP_16_ALT, 0, DictionaryStyle.DP_14_ALT, 0);
            layout.setOnClickListener(titleClickListener);
            // Tag 2 marks a sense title for the shared titleClickListener, which also receives
            // phrase titles tagged 0 and reload views tagged 1 from createPhraseView.
            layout.setTag(Integer.valueOf(2));

            TextView wordTV = (TextView) result.findViewById(R.id.phraseItemTitleTV);
            String word = HtmlTextUtils.cleanText(sense.word);
            // The title is prefixed with circledNumber of the 1-based position, so position 0
            // takes the string stored for key 1 and position 15 falls back to "16".
            wordTV.setText(Html.fromHtml(circledNumber(position + 1) + word));

            ImageView titleIV = (ImageView) result.findViewById(R.id.phraseItemTitleIV);
            LinearLayout phraseItemContentView = (LinearLayout) result.findViewById(R.id.phraseItemContentView);
            phraseItemContentView.setPadding(DictionaryStyle.DP_16_ALT, DictionaryStyle.DP_6, DictionaryStyle.DP_14_ALT, DictionaryStyle.DP_14_ALT);
            ProgressBar progressBar = (ProgressBar) result.findViewById(R.id.phrase_item_progressbar);
            progressBar.setVisibility(View.GONE);
            TextView reLoadView = (TextView) result.findViewById(R.id.reLoadView);
            reLoadView.setVisibility(View.GONE);
            result.setTitleView(layout);
            result.setExpandIcon(titleIV);
            result.setContentLayout(phraseItemContentView);
            fillSenseDetail(phraseItemContentView, sense);

            // Only the first sense starts expanded, with the expand icon and the expanded
            // background; all the others stay collapsed until their title is clicked.
            if (position == 0) {
                titleIV.setImageResource(R.drawable.btn_expand);
                phraseItemContentView.setVisibility(View.VISIBLE);
                layout.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
                layout.setPadding(DictionaryStyle.DP_16_ALT, 0, DictionaryStyle.DP_14_ALT, 0);
                result.setExpanded(true);
            }
            result.setPadding(0, DictionaryStyle.DP_10, 0, 0);
            // The same emptiness rule as the single-sense case applies, and it is checked after
            // the content has been filled.
            if (phraseItemContentView.getChildCount() <= 2) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Builds a vertical block for one related-word section: an optional title pair, an optional
     * phonetic pair, then the section's definition items. Returns null for a null section, on any
     * exception, or when nothing was added.
     */
    private View createDerivativeView(WordSection section) {
        LinearLayout result = null;
        if (section != null) {
            try {
                result = new LinearLayout(activity);
                result.setOrientation(LinearLayout.VERTICAL);

                if (!StringTool.isEmpty(section.title)) {
                    TitleTextView titleTV = new TitleTextView(activity);
                    // The section title is labelled with the same word_detail_full string that
                    // createDefinitionView uses for a definition's full field.
                    titleTV.setText(R.string.word_detail_full);
                    ContentTextView lineTV = new ContentTextView(activity);
                    lineTV.setText(Html.fromHtml(HtmlTextUtils
                            .cleanText(section.title)));
                    result.addView(titleTV);
                    result.addView(lineTV);
                }
                if (!StringTool.isEmpty(section.subtitle)) {
                    TitleTextView titleTV = new TitleTextView(activity);
                    titleTV.setText(R.string.word_detail_sound);
                    ContentTextView lineTV = new ContentTextView(activity);
                    // The phonetic line uses the application's phonetic typeface so that
                    // pronunciation symbols render.
                    lineTV.setTypeface(DigitizeApplication.getInstance().getPhoneticTypeface());
                    lineTV.setText(section.subtitle);
                    result.addView(titleTV);
                    result.addView(lineTV);
                }

                // The false flag makes numbered items use text numbers instead of the image
                // numbers used inside sense details.
                fillDefinitionItems(section.items, result, false);
            } catch (Exception e) {
                // Any failure while building discards the whole block instead of showing a partial
                // one.
                Logger.error("WordDetailView", e);
                result = null;
            }

            if (result != null && result.getChildCount() == 0) {
                result = null;
            }
        }

        return result;
    }

    // 例句或例子
    private View createExampleView(ExampleInfo sentence) {
        // Returns either an inflated example_item with an optional play icon, or a single text
        // view with source and translation. The first form is chosen only when the example has an
        // audioKey and a non-empty keyword for its kind. Returns null when the plain form would
        // have no text.
        View result = null;
        MyImageView viewIV = null;

        String keyword = null;
        boolean hasSound = false;
        if (!StringTool.isEmpty(sentence.audioKey)) {
            // The keyword the sound plays comes from the translation for kind "z" and from the
            // source for kind "u"; any other kind yields null, so there is no sound.
            keyword = "z".equals(sentence.kind) ? sentence.translation : ("u"
                    .equals(sentence.kind) ? sentence.source : null);
            // Self markers are removed from the keyword, so a source such as "go <self>run</self>
            // now" gives the keyword "go run now".
            keyword = stripTag(keyword, "<self>");
            keyword = stripTag(keyword, "</self>");

            hasSound = !StringTool.isEmpty(keyword);
        }
        // The sound layout puts the src note, the source and the translation in separate views, so
        // that the play icon can sit next to the line it reads.
        if (hasSound) {
            result = layoutInflater.inflate(R.layout.example_item, null);
            View contentView = result.findViewById(R.id.example_src_view);
            String text = sentence.src;
            if (!StringTool.isEmpty(text)) {
                contentView.setVisibility(View.VISIBLE);
                TitleTextView titleTV = (TitleTextView) contentView
                        .findViewById(R.id.example_src_titleview);
                ContentTextView contentTV = (ContentTextView) contentView
                        .findViewById(R.id.example_src_textview);
                titleTV.setText(R.string.word_detail_src);
                contentTV.setText(text);
            } else {
                contentView.setVisibility(View.GONE);
            }

            ContentTextView origin = null;
            ContentTextView trans = null;

            text = sentence.source;
            if (!StringTool.isEmpty(text)) {
                text = HtmlTextUtils.cleanText(text);
                // The source is cleaned and then passed with two color values to highlightKeyword
                // before being rendered as HTML.
                text = HtmlUtil.highlightKeyword(text, "#2e8c00", "#323232");
                if (!StringTool.isEmpty(text)) {
                    origin = (ContentTextView) result.findViewById(R.id.sourceTV);
                    origin.setText(Html.fromHtml(text));
                }
            }
            text = sentence.translation;
            if (!StringTool.isEmpty(text)) {
                text = HtmlTextUtils.cleanText(text);
                text = "<font color='#adadad'>" + text + "</font>";
                if (!StringTool.isEmpty(text)) {
                    trans = (ContentTextView) result.findViewById(R.id.transTV);
                    trans.setText(Html.fromHtml(text));
                }
            }
            // The play icon is shown beside the line that holds the keyword: the translation line
            // for "z" and the source line for "u", and only when that line was actually filled.
            if ("z".equals(sentence.kind)) {
                if (trans != null) {
                    viewIV = (MyImageView) result.findViewById(R.id.transSoundIV);
                }
            } else if ("u".equals(sentence.kind) && origin != null) {
                viewIV = (MyImageView) result.findViewById(R.id.sourceSoundIV);
            }

            if (viewIV != null) {
                viewIV.setImageMode(0);
                viewIV.setClickType(2);
                viewIV.setOnClickListener(soundClickListener);
                viewIV.setAudioKey(sentence.audioKey);
                viewIV.setWord(keyword);
                // The language passed to the icon is always "u", whatever the example's kind.
                viewIV.setLanguage("u");
                viewIV.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a usable sound, source and translation are merged into one HTML string by
            // buildExampleText and shown in a single ContentTextView.
            String text = buildExampleText(sentence);
            if (!StringTool.isEmpty(text)) {
                ContentTextView textView = new ContentTextView(activity, 1);
                textView.setText(Html.fromHtml(text));
                result = textView;
            }
        }
        return result;
    }

    /**
     * Removes every occurrence of searchStr from s. Null or empty input is returned unchanged. For
     * example, stripTag("a<self>b<self>", "<self>") gives "ab".
     */
    private String stripTag(String s, String searchStr) {
        if (!StringTool.isEmpty(s) && !StringTool.isEmpty(searchStr)) {
            int pos = s.indexOf(searchStr);
            if (pos >= 0) {
                s = s.substring(0, pos) + s.substring(pos + searchStr.length());

                // Each call removes only the first match, so the recursion repeats until indexOf
                // finds nothing.
                s = stripTag(s, searchStr);
            }
        }
        return s;
    }

    /**
     * Builds a collapsible row for a related phrase. Its content layout is left empty, and its
     * progress bar and reload view are handed to the PhraseView instead of being hidden, unlike in
     * createSenseItemView.
     */
    private View createPhraseView(WordDetailData phrase) {
        PhraseView result = (PhraseView) layoutInflater.inflate(
                R.layout.word_detail_phrase, null);
        result.setTitle(phrase.title);
        result.setWord(phrase.uwid);
        View layout = result.findViewById(R.id.phraseItemTitleView);
        layout.setPadding(DictionaryStyle.DP_16_ALT, 0, DictionaryStyle.DP_14_ALT, 0);
        layout.setOnClickListener(titleClickListener);
        // Tag 0 tells the shared title listener that this is a phrase title, not a sense title
        // (2).
        layout.setTag(Integer.valueOf(0));

        TextView titleTV = (TextView) result.findViewById(R.id.phraseItemTitleTV);
        titleTV.setText(phrase.title);
        ImageView titleIV = (ImageView) result.findViewById(R.id.phraseItemTitleIV);
        LinearLayout phraseItemContentView = (LinearLayout) result.findViewById(R.id.phraseItemContentView);
        phraseItemContentView.setPadding(DictionaryStyle.DP_16_ALT, DictionaryStyle.DP_14_ALT, DictionaryStyle.DP_14_ALT, DictionaryStyle.DP_14_ALT);

        ProgressBar progressBar = (ProgressBar) result.findViewById(R.id.phrase_item_progressbar);
        TextView reLoadView = (TextView) result.findViewById(R.id.reLoadView);
        reLoadView.setOnClickListener(titleClickListener);
        // The reload view shares the title listener and is marked with tag 1.
        reLoadView.setTag(Integer.valueOf(1));
        result.setTitleView(layout);
        result.setExpandIcon(titleIV);
        result.setContentLayout(phraseItemContentView);
        result.setProgressBar(progressBar);
        result.setReloadView(reLoadView);
        result.setPadding(0, DictionaryStyle.DP_10, 0, 0);
        // The row itself is tagged "phrase:" followed by the uwid, so uwid "p1" gives the tag
        // "phrase:p1".
        result.setTag("phrase:" + phrase.uwid);
        return result;
    }

    /**
     * Builds a vertical list of heading and value pairs for one definition, in a fixed order:
     * sound, full form, part of speech, src, and definition. Each pair appears only when its field
     * is non-empty. Returns null on any exception or when no pair was added.
     */
    private View createDefinitionView(DefinitionInfo definition) {
        LinearLayout result = null;
        if (definition != null) {
            try {
                result = new LinearLayout(activity);
                result.setOrientation(LinearLayout.VERTICAL);

                if (!StringTool.isEmpty(definition.sound)) {
                    TitleTextView titleTV = new TitleTextView(activity);
                    titleTV.setText(R.string.word_detail_sound);
                    ContentTextView lineTV = new ContentTextView(activity);
                    lineTV.setTypeface(DigitizeApplication.getInstance().getPhoneticTypeface());
                    lineTV.setText(definition.sound);
                    result.addView(titleTV);
                    result.addView(lineTV);
                }
                if (!StringTool.isEmpty(definition.full)) {
                    TitleTextView titleTV = new TitleTextView(activity);
                    titleTV.setText(R.string.word_detail_full);
                    ContentTextView lineTV = new ContentTextView(activity);
                    lineTV.setText(Html.fromHtml(HtmlTextUtils
                            .cleanText(definition.full)));
                    result.addView(titleTV);
                    result.addView(lineTV);
                }
                if (!StringTool.isEmpty(definition.pos)) {
                    TitleTextView titleTV = new TitleTextView(activity);
                    titleTV.setText(R.string.word_detail_pos);
                    ContentTextView lineTV = new ContentTextView(activity);
                    lineTV.setText(Html.fromHtml(HtmlUtil
                            .italicize(definition.pos)));
                    result.addView(titleTV);
                    result.addView(lineTV);
                }
                if (!StringTool.isEmpty(definition.src)) {
                    TitleTextView titleTV = new TitleTextView(activity);
                    titleTV.setText(R.string.word_detail_src);
                    ContentTextView lineTV = new ContentTextView(activity);
                    lineTV.setText(definition.src);
                    result.addView(titleTV);
                    result.addView(lineTV);
                }

                if (!StringTool.isEmpty(definition.definition)) {
                    TitleTextView titleTV = new TitleTextView(activity);
                    titleTV.setText(R.string.word_detail_define);

                    LinearLayout contentLayout = new LinearLayout(activity);
                    contentLayout.setOrientation(LinearLayout.VERTICAL);
                    // The definition text goes through fillMediaItems, so inline media listed in
                    // definition.images are shown in place within the text.
                    fillMediaItems(contentLayout, definition.definition,
                            definition.images);

                    result.addView(titleTV);
                    result.addView(contentLayout);
                }
            } catch (Exception e) {
                Logger.error("WordDetailView", e);
                result = null;
            }

            // A definition with every field empty produces no view, so fillDefinitionItems adds
            // neither a number nor a row for it.
            if (result != null && result.getChildCount() == 0) {
                result = null;
            }
        }

        return result;
    }

    // 意思
    private View createPhraseListView(List sentences) {
        // Returns a container holding one createSenseItemView per sentence, or null when the list
        // is empty or every sense was dropped as empty.
        LinearLayout result = null;
        if (!StringTool.isEmptyList(sentences)) {
            result = (LinearLayout) layoutInflater.inflate(
                    R.layout.word_detail_pager, null);
            result.setPadding(DictionaryStyle.DP_7, 0, DictionaryStyle.DP_7, 0);

            int n = sentences.size();
            for (int i = 0; i < n; i++) {
                // The total count n is passed so that a list with a single sense takes the layout
                // without a title row.
                View view = createSenseItemView(
                        (WordExplanation) sentences.get(i), i, n);
                if (view != null) {
                    result.addView(view);
                }
            }
            if (result.getChildCount() == 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Builds the full list of meanings for a word. Each meaning gets a title row with a favorite
     * icon on the right and its translation and sound icon on the left, followed by its phrases
     * and examples. Because a title row is added for every meaning, the result is null only when
     * the meanings list is empty.
     */
    public View createMeaningsView(WordInfo word) {
        LinearLayout result = null;
        List meanings = word.getExamples();
        if (!StringTool.isEmptyList(meanings)) {
            result = (LinearLayout) layoutInflater.inflate(
                    R.layout.word_detail_pager, null);
            for (int i = 0; i < meanings.size(); i++) {
                WordDefinition meaning = (WordDefinition) meanings.get(i);

                RelativeLayout titleLayout = new RelativeLayout(activity);
                MyImageView favoriteView = new MyImageView(activity);
                favoriteView.setImageMode(1);
                favoriteView.setWord(word.getUwid());
                favoriteView.setClickType(5);
                favoriteView.setOnClickListener(soundClickListener);

                // The icon's state depends on userId, so setUserId or showWord must run before
                // this view is built to show the right favorite state.
                if (StudyDao.existsCategoryMap(word.getUwid(), userId)) {
                    favoriteView
                            .setImageResource(R.drawable.image_phrase_addscb_added);
                } else {
                    favoriteView
                            .setImageResource(R.drawable.image_phrase_addscb_add);
                }

                // The favorite icon is pinned to the right edge, and the info layout below is
                // pinned to the left edge of the same RelativeLayout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                favoriteView.setLayoutParams(lp);
                favoriteView.setPadding(DictionaryStyle.DP_14, DictionaryStyle.DP_6, DictionaryStyle.DP_6, DictionaryStyle.DP_6);
                titleLayout.addView(favoriteView);

                LinearLayout infoLayout = new LinearLayout(activity);
                String translation = meaning.getTranslation();
                infoLayout.setGravity(Gravity.CENTER_VERTICAL);
                if (!StringTool.isEmpty(translation)) {
                    TextView translationTV = new TextView(activity);
                    translationTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            DictionaryStyle.DP_16);
                    translationTV.setTextColor(DictionaryStyle.COLOR_TEXT_DARK);
                    translationTV.setText(translation);
                    translationTV.setPadding(0, 0, DictionaryStyle.DP_6, 0);
                    translationTV.setClickable(false);
                    infoLayout.addView(translationTV);
                }

                String audioKey = meaning.getAudioKey();
                if (!StringTool.isEmpty(audioKey)) {
                    MyImageView soundIV = new MyImageView(activity);
                    soundIV.setImageMode(0);
                    soundIV.setAudioKey(audioKey);
                    soundIV.setWord(word.getKey());
                    soundIV.setLanguage(word.getLanguage());
                    soundIV.setClickType(3);
                    soundIV.setImageResource(R.drawable.voice3);
                    soundIV.setOnClickListener(soundClickListener);
                    soundIV.setPadding(0, DictionaryStyle.DP_4, DictionaryStyle.DP_6, 0);
                    infoLayout.addView(soundIV);
                }

                // The translation and sound group is attached only when it holds at least one
                // view, so a meaning with neither keeps a title row that shows only the favorite
                // icon.
                if (infoLayout.getChildCount() != 0) {
                    infoLayout.setPadding(0, 0, 0, DictionaryStyle.DP_6);

                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    infoLayout.setLayoutParams(layoutParams2);
                    titleLayout.addView(infoLayout);
                }

                result.addView(titleLayout);

                // Phrases are plain strings rendered by fillDefinitions, while examples go through
                // fillExampleItems; each group gets its own vertical container, added only when
                // its list is non-empty.
                List s = meaning.phrases;
                if (!StringTool.isEmptyList(s)) {
                    LinearLayout layout2 = new LinearLayout(activity);
                    layout2.setOrientation(LinearLayout.VERTICAL);
                    fillDefinitions(s, layout2);

                    result.addView(layout2);
                }
                s = meaning.examples;
                if (!StringTool.isEmptyList(s)) {
                    LinearLayout layout2 = new LinearLayout(activity);
                    layout2.setOrientation(LinearLayout.VERTICAL);
                    fillExampleItems(s, layout2);
                    result.addView(layout2);
                }
            }
            if (result.getChildCount() == 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Builds what one label shows for a "z" word: a card with the meaning's definitions and
     * examples, followed by one collapsible createPhraseView row for each related phrase. Returns
     * null only for a null meaning.
     */
    private LinearLayout createEntryView(WordDefinition meaning) {
        LinearLayout result;
        if (meaning == null) {
            result = null;
        } else {
            result = (LinearLayout) layoutInflater.inflate(
                    R.layout.word_detail_pager, null);
            LinearLayout detailLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.word_detail_cx, null);

            detailLayout.setBackgroundResource(R.drawable.image_word_detail_cx_bg);

            detailLayout.setPadding(DictionaryStyle.DP_14_ALT, DictionaryStyle.DP_10, DictionaryStyle.DP_14_ALT, DictionaryStyle.DP_14_ALT);
            // Both fill calls run before the emptiness check below; each one adds nothing for an
            // empty list.
            fillDefinitions(meaning.phrases, detailLayout);
            fillExampleItems(meaning.examples, detailLayout);

            // The card is attached only when phrases or examples exist, and the top padding of the
            // outer layout changes with it, DP_10 with the card and 0 without.
            if (detailLayout != null
                    && (!StringTool.isEmptyList(meaning.phrases) || !StringTool
                    .isEmptyList(meaning.examples))) {
                result.addView(detailLayout);
                result.setPadding(DictionaryStyle.DP_7, DictionaryStyle.DP_10, DictionaryStyle.DP_7, 0);
            } else {
                result.setPadding(DictionaryStyle.DP_7, 0, DictionaryStyle.DP_7, 0);
            }

            // Related phrases are appended after the card, in list order, without any emptiness
            // filtering.
            if (detailLayout != null && !StringTool.isEmptyList(meaning.related)) {
                for (int j = 0; j < meaning.related.size(); j++) {
                    View phrase = createPhraseView((WordDetailData) meaning.related
                            .get(j));
                    result.addView(phrase);
                }
            }
        }

        return result;
    }

    /**
     * Fills one sense in this order: an optional definition line, numbered definition items with
     * image numbers, examples, and then numbered related-word sections. A null layout or item adds
     * nothing.
     */
    private void fillSenseDetail(LinearLayout contentLayout,
                                 WordExplanation item) {
        if (contentLayout != null && item != null) {
            if (!StringTool.isEmpty(item.definition)) {
                ContentTextView phraseExpItemExplain = new ContentTextView(activity);
                phraseExpItemExplain.setPadding(0, DictionaryStyle.DP_14, 0, 0);
                phraseExpItemExplain.setText(item.definition);
                contentLayout.addView(phraseExpItemExplain);
            }
            fillDefinitionItems(item.phrases, contentLayout, true);
            fillExampleItems(item.sentences, contentLayout);
            fillDerivativeItems(item.relatedWords, contentLayout, true);
        }
    }

    /**
     * Adds the definition text to contentLayout. Without images, it becomes a single HTML text
     * view. With images, HtmlUtil.parseSegments splits it into results that are added in order:
     * successful results that carry sound info become image views, and failed results become text.
     */
    private void fillMediaItems(LinearLayout contentLayout, String definition,
                                List images) {
        if (!StringTool.isEmptyList(images)) {
            List results = HtmlUtil.parseSegments(definition, images);
            LookupResult current;

            for (int i = 0; i < results.size(); i++) {
                current = (LookupResult) results.get(i);
                if (current.success) {
                    SoundInfo soundInfo = current.sound;
                    if (soundInfo != null) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Every media image is full width and fixed at 45 dp high, converted to
                        // pixels for the current screen density.
                        lp.height = DensityUtils.dpToPx(activity, 45.0F);

                        AsyncImageView imageView = new AsyncImageView(activity);
                        imageView.activity = activity;
                        imageView.storageType = 1;
                        imageView.url = soundInfo.audioFile;
                        imageView.keepExtension = true;

                        // The bitmap is taken from ImageCache using the view's fields set above,
                        // with soundInfo.audioFile as the url, and it is set only when present and
                        // not recycled.
                        Bitmap bitmap = ImageCache.getInstance().getBitmap(
                                imageView);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                        imageView.setLayoutParams(lp);
                        contentLayout.addView(imageView);
                    }
                } else {
                    // The message of a failed result is shown as cleaned HTML text in place of the
                    // segment.
                    ContentTextView textView = new ContentTextView(activity);
                    textView.setText(Html.fromHtml(HtmlTextUtils
                            .cleanText(current.message)));
                    contentLayout.addView(textView);
                }
            }
        } else {
            ContentTextView lineTV = new ContentTextView(activity);
            lineTV.setText(Html.fromHtml(HtmlTextUtils.cleanText(definition)));
            contentLayout.addView(lineTV);
        }
    }

    /**
     * Switches a "z" word to the meaning stored on the clicked label. Does nothing for a null
     * label or one already chosen, or when createEntryView returns null. Unlike showWord, it
     * leaves the favorite button and the scroll position as they are.
     */
    void selectLabel(LabelTextView labelTextView) {
        if (labelTextView != null && !labelTextView.isChosen()) {
            WordDefinition meaning = (WordDefinition) labelTextView.getData();

            LinearLayout contentView = createEntryView(meaning);
            if (contentView != null) {
                int curLabelIndex = labelTextView.getIndex();
                // The chosen flag is moved by comparing each array position with the label's own
                // index, so labelViews must be the array built by showWord.
                for (int i = 0; i < labelViews.length; i++) {
                    if (i == curLabelIndex) {
                        labelViews[i].setChosen(true);
                    } else {
                        labelViews[i].setChosen(false);
                    }
                }

                wordTextView.setText(meaning.word);
                showPronunciations(meaning.word, meaning.senses);

                if (contentLayout.getChildCount() > 0) {
                    contentLayout.removeAllViews();
                }
                contentLayout.addView(contentView);
            }
        }
    }

    /**
     * Rebuilds the pronunciation row from scratch, with one inflated word_detail_base_pron per
     * WordSummary. Clearing always runs first, so an empty headword or an empty list leaves the
     * row blank.
     */
    private void showPronunciations(String hw, List senses) {
        pronunciationLayout.removeAllViews();
        if (!StringTool.isEmpty(hw) && !StringTool.isEmptyList(senses)) {
            for (Iterator it = senses.iterator(); it.hasNext(); ) {
                WordSummary pron = (WordSummary) it.next();
                View view = layoutInflater.inflate(
                        R.layout.word_detail_base_pron, null);
                SymbolTextView pronTV = (SymbolTextView) view.findViewById(R.id.pronTV);
                MyImageView soundIV = (MyImageView) view.findViewById(R.id.soundIV);
                soundIV.setOnClickListener(soundClickListener);
                soundIV.setImageMode(0);
                soundIV.setClickType(1);

                // The label is the language name alone, or the name followed by the phonetic in
                // brackets; phonetic "abc" gives the language name plus "[abc]".
                if (StringTool.isEmpty(pron.phonetic)) {
                    pronTV.setText(StringTool.getLanguageName(pron.language));
                } else {
                    pronTV.setText(StringTool.getLanguageName(pron.language) + "[" + pron.phonetic + "]");
                    pronTV.setVisibility(View.VISIBLE);
                }

                // The play icon is hidden when there is no audio key; otherwise it carries the
                // key, the headword and the language for the sound listener.
                if (StringTool.isEmpty(pron.audioKey)) {
                    soundIV.setVisibility(View.GONE);
                } else {
                    soundIV.setAudioKey(pron.audioKey);
                    soundIV.setWord(hw);
                    soundIV.setLanguage(pron.language);

                    soundIV.setVisibility(View.VISIBLE);
                }
                pronunciationLayout.addView(view);
            }
        }
    }

    /**
     * Adds a define heading followed by one row per entry, each with a "1."-style number and a
     * clickable text line that uses contentClickListener. Any exception is logged, and rows
     * already added stay in place.
     */
    private void fillDefinitions(List definitions, LinearLayout contentLayout) {
        if (!StringTool.isEmptyList(definitions)) {
            try {
                TitleTextView titleTV = new TitleTextView(activity);
                titleTV.setText(activity.getString(R.string.word_detail_define));
                contentLayout.addView(titleTV);
                // Numbers are created for every row but shown only when there is more than one
                // entry, so a single definition shows no "1.".
                boolean needSeq = definitions.size() > 1;
                for (int i = 0; i < definitions.size(); i++) {
                    SequenceNumberTextView seqTV = new SequenceNumberTextView(activity);
                    seqTV.setText(String.format("%d.", i + 1));
                    LinearLayout layout = new LinearLayout(activity);
                    if (needSeq) {
                        seqTV.setVisibility(View.VISIBLE);
                    } else {
                        seqTV.setVisibility(View.GONE);
                    }
                    ContentTextView lineTV = new ContentTextView(activity);
                    // Entries must be CharSequence values; any other type makes this cast throw,
                    // which the catch below logs.
                    lineTV.setText((CharSequence) definitions.get(i));
                    lineTV.setOnClickListener(contentClickListener);
                    layout.addView(seqTV);
                    layout.addView(lineTV);
                    layout.setPadding(0, DictionaryStyle.DP_6, 0, 0);
                    contentLayout.addView(layout);
                }
            } catch (Exception e) {
                Logger.error("WordDetailView", e);
            }
        }
    }

    /**
     * Adds one row per definition that createDefinitionView could build, prefixed with a number
     * when the list has more than one entry. The displaySeq flag picks an image number (true) or a
     * plain text number (false).
     */
    private void fillDefinitionItems(List definitions,
                                     LinearLayout contentLayout, boolean displaySeq) {
        if (!StringTool.isEmptyList(definitions) && contentLayout != null) {
            boolean needSeq = definitions.size() > 1;
            for (int i = 0; i < definitions.size(); i++) {
                DefinitionInfo definition = (DefinitionInfo) definitions.get(i);
                View dvView = createDefinitionView(definition);
                if (dvView != null) {
                    LinearLayout layout = new LinearLayout(activity);
                    if (needSeq) {
                        if (displaySeq) {
                            layout.addView(new SequenceNumberImageView(activity,
                                    i + 1));
                        } else {
                            SequenceNumberTextView tv = new SequenceNumberTextView(
                                    activity);
                            // The number comes from the list position, so when a definition yields
                            // no view its number is skipped; entries 1 and 3 then show as 1 and 3.
                            tv.setText(String.valueOf(i + 1));
                            layout.addView(tv);
                        }
                    }
                    layout.addView(dvView);
                    contentLayout.addView(layout);
                }
            }
        }
    }

    /**
     * Joins the highlighted source and the gray translation, with a <br> only when both exist.
     * Source "A" with translation "B" gives highlighted A, then "<br><font
     * color='#adadad'>B</font>". When both are empty the result is "", and createExampleView then
     * returns null.
     */
    private String buildExampleText(ExampleInfo example) {
        StringBuffer buff = new StringBuffer();
        if (!StringTool.isEmpty(example.source)) {
            String source = HtmlTextUtils.cleanText(example.source);
            source = HtmlUtil.highlightKeyword(source, "#2e8c00", "#323232",
                    false);
            buff.append(source);
        }
        if (!StringTool.isEmpty(example.translation)) {
            if (!StringTool.isEmpty(example.source)) {
                buff.append("<br>");
            }
            String translation = HtmlTextUtils.cleanText(example.translation);
            buff.append("<font color='#adadad'>");
            buff.append(translation);
            buff.append("</font>");
        }
        return buff.toString();
    }

    /**
     * Adds example rows, numbered "1.", "2." and so on when there is more than one, under a
     * heading that appears only if at least one example produced a view.
     */
    private void fillExampleItems(List examples, LinearLayout contentLayout) {
        if (contentLayout != null && !StringTool.isEmptyList(examples)) {
            boolean needSeq = examples.size() > 1;
            boolean added = false;
            for (int i = 0; i < examples.size(); i++) {
                View exView = createExampleView((ExampleInfo) examples.get(i));
                if (exView != null) {
                    // The heading is added just before the first non-null example, so a list whose
                    // examples all yield null adds nothing at all.
                    if (!added) {
                        TitleTextView duanyu = new TitleTextView(activity);
                        duanyu.setText(R.string.word_detail_duanyu);
                        contentLayout.addView(duanyu);
                        added = true;
                    }

                    LinearLayout layout = new LinearLayout(activity);
                    if (needSeq) {
                        SequenceNumberTextView tv = new SequenceNumberTextView(activity);
                        tv.setText(String.valueOf(i + 1) + ".");
                        layout.addView(tv);
                    }
                    layout.addView(exView);
                    contentLayout.addView(layout);
                }
            }
        }
    }

    /**
     * Adds a derivative heading and one numbered row per related-word section that produced a
     * view. Every row is numbered, even when there is only one, unlike the definition and example
     * helpers.
     */
    private void fillDerivativeItems(List relatedWords,
                                     LinearLayout contentLayout, boolean displaySeq) {
        if (!StringTool.isEmptyList(relatedWords) && contentLayout != null) {
            LinearLayout expItemLayout = new LinearLayout(activity);
            expItemLayout.setOrientation(LinearLayout.VERTICAL);
            TitleTextView titleTV = new TitleTextView(activity);
            titleTV.setText(R.string.word_detail_derivative);
            // The heading is added even when every section turns out empty, in which case the
            // block shows only the heading.
            expItemLayout.addView(titleTV);

            for (int i = 0; i < relatedWords.size(); i++) {
                WordSection section = (WordSection) relatedWords.get(i);
                View view = createDerivativeView(section);
                if (view != null) {
                    LinearLayout layout = new LinearLayout(activity);
                    if (displaySeq) {
                        layout.addView(new SequenceNumberImageView(activity,
                                i + 1));
                    } else {
                        SequenceNumberTextView tv = new SequenceNumberTextView(
                                activity);
                        tv.setText(String.valueOf(i + 1));
                        layout.addView(tv);
                    }
                    layout.addView(view);
                    expItemLayout.addView(layout);
                }
            }
            contentLayout.addView(expItemLayout);
        }
    }

    /**
     * Fills the lookup used by circledNumber. Keys 1 to 15 and 21 to 35 have entries, and keys 16
     * to 20 have none, so those fall back to plain digits.
     */
    private void initCircledNumbers() {
        circledNumbers = new HashMap();
        circledNumbers.put(Integer.valueOf(1), "\u2460");
        circledNumbers.put(Integer.valueOf(2), "\u2461");
        circledNumbers.put(Integer.valueOf(3), "\u2462");
        circledNumbers.put(Integer.valueOf(4), "\u2463");
        circledNumbers.put(Integer.valueOf(5), "\u2464");
        circledNumbers.put(Integer.valueOf(6), "\u2465");
        circledNumbers.put(Integer.valueOf(7), "\u2466");
        circledNumbers.put(Integer.valueOf(8), "\u2467");
        circledNumbers.put(Integer.valueOf(9), "\u2468");
        circledNumbers.put(Integer.valueOf(10), "\u2469");
        circledNumbers.put(Integer.valueOf(11), "\u246a");
        circledNumbers.put(Integer.valueOf(12), "\u246b");
        circledNumbers.put(Integer.valueOf(13), "\u246c");
        circledNumbers.put(Integer.valueOf(14), "\u246d");
        circledNumbers.put(Integer.valueOf(15), "\u246e");

        circledNumbers.put(Integer.valueOf(21), "\u2160");
        circledNumbers.put(Integer.valueOf(22), "\u2161");
        circledNumbers.put(Integer.valueOf(23), "\u2162");
        circledNumbers.put(Integer.valueOf(24), "\u2163");
        circledNumbers.put(Integer.valueOf(25), "\u2164");
        circledNumbers.put(Integer.valueOf(26), "\u2165");
        circledNumbers.put(Integer.valueOf(27), "\u2166");
        circledNumbers.put(Integer.valueOf(28), "\u2167");
        circledNumbers.put(Integer.valueOf(29), "\u2168");
        circledNumbers.put(Integer.valueOf(30), "\u2169");
        circledNumbers.put(Integer.valueOf(31), "\u216a");
        circledNumbers.put(Integer.valueOf(32), "\u216b");
        // Keys 33 to 35 map to two-character strings, while every other key maps to a single
        // character.
        circledNumbers.put(Integer.valueOf(33), "\u2169\u2162");
        circledNumbers.put(Integer.valueOf(34), "\u2169\u2163");
        circledNumbers.put(Integer.valueOf(35), "\u2169\u2164");
    }

    /**
     * Returns the shared static word, which may have been set or cleared through another instance.
     */
    public WordInfo getCurrentWord() {
        return currentWord;
    }

    /**
     * Updates only the header word and the pronunciations to the sense at index; the content area
     * stays as it is. The index must be within currentWord.getSentences(), and nothing happens
     * when no word is shown.
     */
    public void showSense(int index) {
        if (currentWord != null) {
            WordExplanation sense = (WordExplanation) currentWord.getSentences().get(index);
            wordTextView.setText(Html.fromHtml(HtmlTextUtils.cleanText(sense.word)));
            showPronunciations(sense.word, sense.senses);
        }
    }

    /**
     * Read when phrase and sense rows are built, so it must be set before showWord.
     */
    public void setTitleClickListener(OnClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    /**
     * Attached to definition lines in fillDefinitions when they are created.
     */
    public void setContentClickListener(OnClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    /**
     * Looks up the header views inside layout_base_pron and keeps the content container and the
     * scroll view. It must run before showWord, selectLabel or showSense, which all write into
     * these views.
     */
    public void bindViews(LinearLayout layout_base_pron,
                          LinearLayout contentLayout, ScrollView scrollView) {
        wordTextView = (BaseTextView) layout_base_pron.findViewById(R.id.wordTV);
        addToFavoriteButton = (MyImageView) layout_base_pron.findViewById(R.id.addToScb);
        // The listener is copied now, so setSoundClickListener must already have been called.
        addToFavoriteButton.setOnClickListener(soundClickListener);
        addToFavoriteButton.setImageMode(1);
        addToFavoriteButton.setClickType(4);

        pronunciationLayout = (LinearLayout) layout_base_pron.findViewById(R.id.pron_view);
        labelLayout = (LinearLayout) layout_base_pron.findViewById(R.id.wordLabelView);
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores userId and the word, then renders the header, the labels and the content for language
     * "z" (meanings with labels) or "u" (a sense list). For any other language, or for a "z" word
     * without meanings, the screen is left unchanged, although currentWord is still replaced. A
     * null word also leaves the screen unchanged.
     */
    public void showWord(String userId, WordInfo word,
                         Handler preferenceHandler) {
        this.userId = userId;
        currentWord = word;
        if (currentWord != null) {
            if ("z".equals(word.getLanguage()) && !StringTool.isEmptyList(word.getExamples())) {
                int curLabelIndex = 0;
                // index of the matching phrase inside the selected section
                int preferenceIndex = -1;

                List items = word.getExamples();
                int n = items.size();
                String keyOne = word.getKeyOne();
                // Searches every meaning's related phrases for one whose uwid equals keyOne; the
                // first match fixes both the label to open and the phrase position inside it.
                if (!StringTool.isEmpty(keyOne)) {
                    for (int i = 0; i < n; i++) {
                        WordDefinition meaning = (WordDefinition) items.get(i);
                        List s = meaning.related;
                        if (!StringTool.isEmptyList(s)) {
                            for (int j = 0; j < s.size(); j++) {
                                WordDetailData phrase = (WordDetailData) s.get(j);
                                if (keyOne.equals(phrase.uwid)) {
                                    preferenceIndex = j;
                                    curLabelIndex = i;
                                    break;
                                }
                            }
                        }
                        // Stops the outer loop once the inner loop has found a match, so later
                        // meanings are not searched.
                        if (preferenceIndex != -1) {
                            break;
                        }
                    }
                }

                // The labels are built in a local array and are published to this.labelViews only
                // when the content is actually shown.
                LabelTextView[] labelViews = new LabelTextView[n];

                // With several meanings, every label gets the circled number for its 1-based
                // index, and only the label at curLabelIndex starts chosen. For example, a match
                // in meaning 2 selects the third label.
                if (n > 1) {
                    for (int i = 0; i < n; i++) {
                        WordDefinition meaning = (WordDefinition) items.get(i);
                        LabelTextView labelView;
                        if (i == curLabelIndex) {
                            labelView = new LabelTextView(activity,
                                    meaning.word, i, true);
                        } else {
                            labelView = new LabelTextView(activity,
                                    meaning.word, i, false);
                        }
                        labelView.setOnClickListener(labelClickListener);
                        labelView.setData(meaning);
                        labelView.setNumber(circledNumber(i + 1));
                        labelView.setWord(word.getKey());
                        labelView.setLanguage(word.getLanguage());
                        labelViews[i] = labelView;
                    }
                } else if (n == 1) {
                    // A single meaning gets one blank, unchosen label that carries no data or
                    // listener.
                    labelViews[0] = new LabelTextView(activity, "", 0, false);
                }

                WordDefinition meaning = (WordDefinition) items.get(curLabelIndex);
                LinearLayout contentView = createEntryView(meaning);

                // When the entry cannot be built, nothing on screen changes, including the labels
                // and the favorite state.
                if (contentView != null) {
                    wordTextView.setText(meaning.word);
                    if (StudyDao.existsCategoryMap(word.getUwid(),
                            userId)) {
                        addToFavoriteButton
                                .setImageResource(R.drawable.image_addscb_added);
                    } else {
                        addToFavoriteButton
                                .setImageResource(R.drawable.image_addscb_normal);
                    }
                    addToFavoriteButton.setWord(word.getUwid());
                    showPronunciations(meaning.word, meaning.senses);
                    // Old labels and old content are removed before the new ones are added, so
                    // switching words never stacks views.
                    if (labelLayout.getChildCount() > 0) {
                        labelLayout.removeAllViews();
                    }
                    this.labelViews = labelViews;
                    for (int i = 0; i < this.labelViews.length; i++) {
                        labelLayout.addView(labelViews[i]);
                    }

                    if (contentLayout.getChildCount() > 0) {
                        contentLayout.removeAllViews();
                    }
                    contentLayout.addView(contentView);
                    // Every newly shown word starts scrolled to the top.
                    scrollView.scrollTo(0, 0);

                    // When keyOne matched a related phrase, message 0 is posted to
                    // preferenceHandler after 800 ms, with arg1 set to the phrase's position
                    // within its meaning and obj set to keyOne. For example, a match at related
                    // index 3 sends arg1 = 3.
                    if (!StringTool.isEmpty(keyOne) && preferenceIndex != -1) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = preferenceIndex;
                        msg.obj = keyOne;
                        preferenceHandler.sendMessageDelayed(msg, 800l);
                    }
                }
            } else if ("u".equals(word.getLanguage())) {
                LabelTextView[] labelViews = new LabelTextView[1];
                labelViews[0] = new LabelTextView(activity, "", 0, false);

                List items = word.getSentences();
                View contentView = createPhraseListView(items);
                if (contentView != null) {
                    // The header and the pronunciations are taken from the first sentence, whose
                    // word is cleaned and rendered as HTML.
                    String hw = HtmlTextUtils.cleanText(((WordExplanation) items.get(0)).getWord());
                    wordTextView.setText(Html.fromHtml(hw));
                    if (StudyDao.existsCategoryMap(word.getUwid(),
                            userId)) {
                        addToFavoriteButton
                                .setImageResource(R.drawable.image_addscb_added);
                    } else {
                        addToFavoriteButton
                                .setImageResource(R.drawable.image_addscb_normal);
                    }
                    addToFavoriteButton.setWord(word.getUwid());
                    showPronunciations(((WordExplanation) items.get(0)).word, ((WordExplanation) items.get(0)).senses);

                    if (labelLayout.getChildCount() > 0) {
                        labelLayout.removeAllViews();
                    }
                    this.labelViews = labelViews;
                    for (int i = 0; i < this.labelViews.length; i++) {
                        labelLayout.addView(labelViews[i]);
                    }

                    if (contentLayout.getChildCount() > 0) {
                        contentLayout.removeAllViews();
                    }
                    contentLayout.addView(contentView);
                    scrollView.scrollTo(0, 0);
                }

            }
        }
    }

    /**
     * Returns the stored string for i, or i as decimal digits when the map is missing or has no
     * entry; circledNumber(0) and circledNumber(16) give "0" and "16".
     */
    public String circledNumber(int i) {
        if (circledNumbers == null) {
            return i + "";
        } else if (circledNumbers.get(Integer.valueOf(i)) == null) {
            return i + "";
        } else {
            return (String) circledNumbers.get(Integer.valueOf(i));
        }
    }

    /**
     * Clears only the shared static word; the views and labels already on screen stay as they are.
     */
    public void clear() {
        currentWord = null;
    }

    /**
     * Must be called before bindViews and before any word is shown, because every sound and
     * favorite icon copies this field when it is created.
     */
    public void setSoundClickListener(OnClickListener soundClickListener) {
        this.soundClickListener = soundClickListener;
    }

}
