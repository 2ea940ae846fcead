/*
 * Builds lists of SuggestionItem with a key, display word and paraphrase from two sources.
 * parseSuggestions reads one MemoDetailParser record per line of a text block. lookupSuggestions
 * fetches each key's parsed MemoDetail from the DictionaryManager singleton. In both, entries that
 * yield no MemoDetail are skipped rather than failing the whole list.
 */
package cn.telleto.android.digitize.parser;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.SuggestionItem;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.memo.MemoDetail;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.util.ArrayList;
import java.util.List;

public class SuggestionParser {
    /**
     * Returns null for empty input or when any exception occurs, so a partly built list is never
     * returned. Otherwise the list may be empty when no line parses. For example, "a\nb" gives two
     * lines, and only those that MemoDetailParser turns into a non-null MemoDetail become items,
     * in input order.
     */
    public static List<SuggestionItem> parseSuggestions(String json) {

        List<SuggestionItem> suggestionList = null;
        if (StringTool.isEmpty(json)) {
            // present no results
        } else {
            try {
                String[] lines = json.split("\n");
                if (lines != null && lines.length > 0) {
                    suggestionList = new ArrayList<SuggestionItem>();

                    for (int i = 0; i < lines.length; i++) {
                        MemoDetail parsed = MemoDetailParser.parse(lines[i]);
                        if (parsed != null) {
                            SuggestionItem info = new SuggestionItem();
                            info.setKey(parsed.getKey());
                            info.setWord(parsed.getDisplayWord());
                            info.setParaphrase(parsed.getSummary());

                            suggestionList.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("SuggestionParser", e);
                // failed to parse
                suggestionList = null;
            }
        }
        return suggestionList;
    }

    /**
     * Always returns a non-null list, keeping the order of keys and skipping keys with no WordInfo
     * or no parsed detail. A null keys list throws in the for-each. A non-empty remark is used as
     * the item key in place of the detail's own key.
     */
    public static List<SuggestionItem> lookupSuggestions(List<String> keys) {
        List<SuggestionItem> suggestionList = new ArrayList<SuggestionItem>();

        for (String key : keys) {
            WordInfo wInfo = DictionaryManager.getInstance().getWordInfo(key);
            if (wInfo != null) {
                MemoDetail parsed = wInfo.getParsed();
                if (parsed != null) {
                    SuggestionItem info = new SuggestionItem();

                    if (!StringTool.isEmpty(parsed.getRemark())) {
                        info.setKey(parsed.getRemark());
                    } else {
                        info.setKey(parsed.getKey());
                    }

                    info.setWord(parsed.getDisplayWord());
                    info.setParaphrase(parsed.getSummary());
                    suggestionList.add(info);
                }
            }
        }
        return suggestionList;
    }
}
