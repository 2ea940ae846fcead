/*
 * Turns dictionary lookup responses, given as JSON text, into WordInfo objects or small integer
 * result codes. parseWordResult reads the top-level fields, can check the "sn" value against the
 * TimeStamps singleton and save time limits into the AppPreferences singleton, then sends the
 * nested "json" object down one of two parse trees chosen by dictType. Each nested parser walks
 * the keys that JsonUtil.getKeys returns and builds one model object per key. It keeps only
 * objects that pass that model's content check and creates its list only when the first object is
 * kept, so an empty result is null. Any exception inside a parser throws away that whole list and
 * yields null. parseFlag and parseStatus run the same sn check but reduce a response to an int
 * code, and parseStatus also stores the start and end times.
 */
package cn.telleto.android.digitize.parser;

import cn.telleto.android.digitize.dictionary.DefinitionInfo;
import cn.telleto.android.digitize.dictionary.ExampleInfo;
import cn.telleto.android.digitize.dictionary.SoundInfo;
import cn.telleto.android.digitize.dictionary.WordDefinition;
import cn.telleto.android.digitize.dictionary.WordDetailData;
import cn.telleto.android.digitize.dictionary.WordExplanation;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.dictionary.WordSection;
import cn.telleto.android.digitize.dictionary.WordSummary;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeStamps;
import cn.telleto.android.digitize.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 词典查词返回结果解析器
 */
public class WordParser {

    /**
     * Returns null for empty input, for text whose top-level value is not an object, for a failed
     * sn check, or for any exception. Otherwise it returns a WordInfo whose status is always set
     * but whose other fields are filled only for status "0". checkTime controls three things: the
     * sn check, the preference writes and keeping the raw bytes. A dictType of "" or "kj_ecyx"
     * picks a detail tree, and any other value, null included, leaves both example lists unset.
     */
    public static WordInfo parseWordResult(String rawJson, boolean checkTime, String dictType) {
        try {
            if (StringTool.isEmpty(rawJson)) {
                return null;
            }
            JSONTokener parser = new JSONTokener(rawJson);
            // If the text is a JSON array or a bare value, this cast throws ClassCastException,
            // which the outer catch turns into null.
            JSONObject json = (JSONObject) parser.nextValue();

            WordInfo word = new WordInfo();
            //状态判断
            String status = JsonUtil.getString(json, "status");
            word.setStatus(status);

            if (checkTime) {
                if (isActiveStatus(status)) {
                    // retSn stays -1 when "sn" is missing or not a valid long, and that -1 is
                    // still passed to matchesTime, so matchesTime alone decides what a missing sn
                    // means.
                    long retSn = -1;
                    if (json.has("sn")) {
                        try {
                            retSn = Long.parseLong(JsonUtil.getString(json, "sn"));
                            Logger.debug("WordParser", "retSn = " + retSn);
                        } catch (NumberFormatException e) {
                            Logger.debug("WordParser", e);
                        }
                    }

                    // A failed match drops the whole response before any preference is written, so
                    // a rejected response never changes the stored times or counts. A status
                    // outside isActiveStatus skips this check but still reaches the writes below.
                    if (!TimeStamps.getInstance().matchesTime(retSn, 1)) {
                        return null;
                    }
                }

                // Each of the four preference fields is parsed on its own, so a bad value only
                // leaves that one setting unchanged and does not stop the others.
                AppPreferences preferences = AppPreferences.getInstance();
                if (json.has("starttime")) {
                    try {
                        // The value is scaled by 1000 before it is logged as a date and stored, so
                        // "1500000000" becomes 1500000000000. Text that is not a whole number
                        // throws NumberFormatException, which is only logged.
                        long time = Long.parseLong(JsonUtil.getString(json, "starttime")) * 1000;
                        Logger.debug("WordParser", "starttime = " + time + " , "
                                + TimeUtil.formatDate(time, null));
                        preferences.setStartLine(time);
                    } catch (NumberFormatException e) {
                        Logger.debug("WordParser", e);
                    }
                }

                if (json.has("endtime")) {
                    try {
                        long time = Long.parseLong(JsonUtil.getString(json, "endtime")) * 1000;
                        Logger.debug("WordParser", "endtime = " + time + " , "
                                + TimeUtil.formatDate(time, null));
                        preferences.setDeadLine(time);
                    } catch (NumberFormatException e) {
                        Logger.debug("WordParser", e);
                    }
                }

                // Parsed as an int, so a value such as "1.5" or one beyond the int range is logged
                // and the stored setting is left unchanged.
                if (json.has("exp_in_day_count")) {
                    try {
                        int validTime = Integer.parseInt(JsonUtil.getString(json, "exp_in_day_count"));
                        Logger.debug("WordParser", "exp_in_day_count = " + validTime);
                        preferences.setValidateSearchWordTime(validTime);
                    } catch (NumberFormatException e) {
                        Logger.debug("WordParser", e);
                    }
                }

                if (json.has("exp_out_day_count")) {
                    try {
                        int invalidTime = Integer.parseInt(JsonUtil.getString(json, "exp_out_day_count"));
                        Logger.debug("WordParser", "exp_out_day_count = " + invalidTime);
                        preferences.setInvalidateSearchWordTime(invalidTime);
                    } catch (NumberFormatException e) {
                        Logger.debug("WordParser", e);
                    }
                }
            }

            // Only status "0" fills the word fields and the detail lists. Any other status returns
            // a WordInfo that carries just the status.
            if ("0".equals(status)) {
                word.setKey(JsonUtil.getString(json, "key"));
                word.setUwid(JsonUtil.getString(json, "uwid"));
                word.setVersion(JsonUtil.getString(json, "ts"));
                word.setType(JsonUtil.getString(json, "type"));
                word.setKeyOne(JsonUtil.getString(json, "prev"));
                word.setKeyTwo(JsonUtil.getString(json, "next"));
                word.setParentId(JsonUtil.getString(json, "parentID"));

                // Top-level values take priority, and the nested "json" object only fills fields
                // that are still empty. For example, an empty top-level "key" with "key":"apple"
                // inside "json" gives the key "apple".
                JSONObject body = JsonUtil.getJSONObject(json, "json");
                if (body != null) {
                    if (StringTool.isEmpty(word.getKeyOne())) {
                        word.setKeyOne(JsonUtil.getString(body, "prev"));
                    }

                    if (StringTool.isEmpty(word.getKeyTwo())) {
                        word.setKeyTwo(JsonUtil.getString(body, "next"));
                    }

                    if (StringTool.isEmpty(word.getKey())) {
                        word.setKey(JsonUtil.getString(body, "key"));
                    }

                    if (StringTool.isEmpty(word.getUwid())) {
                        word.setUwid(JsonUtil.getString(body, "uwid"));
                    }

                    if (StringTool.isEmpty(word.getType())) {
                        word.setType(JsonUtil.getString(body, "type"));
                    }

                    // The routing is exact string comparison. "" stores parseWordDetails output as
                    // examples, "kj_ecyx" stores parseEntries output as sentences, and the two
                    // lists are never both filled.
                    if ("".equals(dictType)) {
                        word.setExamples(parseWordDetails(body));
                    } else if ("kj_ecyx".equals(dictType)) {
                        word.setSentences(parseEntries(body));
                    }
                }
                // The raw response is kept only for time-checked calls. UTF-8 is tried first, and
                // the platform default charset is used only if UTF-8 is reported as unsupported.
                if (checkTime) {
                    try {
                        word.setData(rawJson.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException ue) {
                        word.setData(rawJson.getBytes());
                    }
                }
            }
            return word;
        } catch (Exception e) {
            Logger.debug("WordParser", e);
            return null;
        }
    }

    /**
     * Reads the "body" object inside wordJson and turns the object under each of its keys into a
     * WordExplanation, keeping the order of JsonUtil.getKeys. Returns null when there is no body,
     * when the body has no keys, when no entry is kept, or on any exception.
     */
    private static List parseEntries(JSONObject wordJson) {
        List entries = null;
        try {
            if (wordJson == null || !wordJson.has("body")) {
                return entries;
            }
            // getJSONObject throws if "body" is not an object, and the catch below then returns
            // null instead of a partial list.
            JSONObject body = wordJson.getJSONObject("body");
            if (body == null) {
                return entries;
            }
            JSONArray keys = JsonUtil.getKeys(body);
            if (keys == null || keys.length() <= 0) {
                return entries;
            }
            for (int i = 0, length = keys.length(); i < length; i++) {
                String key = keys.getString(i);
                // A key whose value is not an object throws here, which drops every entry already
                // collected and not just this one.
                JSONObject item = body.getJSONObject(key);
                WordExplanation entry = parseExplanation(item);
                // Entries without a word are dropped. Because the list is created only when the
                // first entry is kept, a body where every entry is rejected returns null rather
                // than an empty list.
                if (entry != null && entry.hasWord()) {
                    if (entries == null) {
                        entries = new ArrayList();
                    }
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            Logger.debug("WordParser", e);
            entries = null;
        }
        return entries;
    }

    /**
     * 解析返回结果的status，并校验sn
     */
    public static int parseFlag(String rawJson) {
        // Returns 0 for status "0", 2 for status "2", and 1 for every other status. It also
        // returns 1 for empty input, unparseable text, a top-level value that is not an object, or
        // a failed sn check.
        try {
            if (StringTool.isEmpty(rawJson)) {
                return 1;
            }
            JSONTokener parser = new JSONTokener(rawJson);
            JSONObject json = (JSONObject) parser.nextValue();

            // 返回这个类型的flag
            int flag;

            String status = JsonUtil.getString(json, "status");
            if ("0".equals(status)) {
                flag = 0;
            } else if ("2".equals(status)) {
                flag = 2;
            } else {
                flag = 1;
            }

            // Status "2" is not an active status, so it skips the sn check and comes back as 2
            // directly. Active statuses pass 2 as the second argument to matchesTime, where
            // parseWordResult and parseStatus pass 1.
            if (isActiveStatus(status)) {
                long retSn = -1;
                if (json.has("sn")) {
                    try {
                        retSn = Long.parseLong(JsonUtil.getString(json, "sn"));
                        Logger.debug("WordParser", "retSn = " + retSn);
                    } catch (NumberFormatException e) {
                        Logger.debug("WordParser", e);
                    }
                }

                if (!TimeStamps.getInstance().matchesTime(retSn, 2)) {
                    return 1;
                }
            }

            return flag;
        } catch (Exception e) {
            Logger.debug("WordParser", e);
            return 1;
        }
    }

    /**
     * Maps "word" to word and "ext" to definition, then hands off four nested objects: "pron" into
     * senses, "sense" into phrases, "phrase" into sentences tagged "u", and "derivative" into
     * relatedWords. Each nested parser catches its own errors and returns null, so one bad
     * sub-object only empties that one field.
     */
    private static WordExplanation parseExplanation(JSONObject itemJson) {
        if (itemJson == null) {
            return null;
        }

        WordExplanation explanation = null;
        try {
            explanation = new WordExplanation();
            explanation.word = JsonUtil.getString(itemJson, "word");
            explanation.definition = JsonUtil.getString(itemJson, "ext");
            explanation.senses = parsePronunciations(JsonUtil.getJSONObject(itemJson, "pron"));
            explanation.phrases = parseSenses(JsonUtil.getJSONObject(itemJson, "sense"));
            explanation.sentences = parseSentences(JsonUtil.getJSONObject(itemJson, "phrase"), "u");
            explanation.relatedWords = parseDerivatives(JsonUtil.getJSONObject(itemJson, "derivative"));
        } catch (Exception e) {
            Logger.debug("WordParser", e);
            explanation = null;
        }
        // A null result stays null, and a built explanation is returned only when hasWord accepts
        // it. Even an entry with full pronunciations or senses is dropped if it has no word.
        return (explanation == null || explanation.hasWord()) ? explanation : null;
    }

    /**
     * 变形词
     */
    private static List parseDerivatives(JSONObject derivativesJson) {
        // Each key under "derivative" holds an object whose "word", "symbol" and nested "sense"
        // become a WordSection's title, subtitle and items. A section is kept only when hasContent
        // accepts it.
        List list = null;
        if (derivativesJson != null) {
            try {
                JSONArray keys = JsonUtil.getKeys(derivativesJson);
                if (keys != null && keys.length() > 0) {
                    for (int i = 0, length = keys.length(); i < length; i++) {
                        String key = keys.getString(i);
                        JSONObject item = derivativesJson.getJSONObject(key);
                        WordSection section = new WordSection();
                        section.title = JsonUtil.getString(item, "word");
                        section.subtitle = JsonUtil.getString(item, "symbol");
                        // parseSenses handles its own failures, so a broken "sense" object leaves
                        // items null without stopping this loop, and the section can still be kept
                        // if hasContent accepts its other fields.
                        section.items = parseSenses(JsonUtil.getJSONObject(item, "sense"));
                        if (section.hasContent()) {
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(section);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("WordParser", e);
                list = null;
            }
        }
        return list;
    }

    /**
     * Copies the kind tag into every ExampleInfo it builds. parseExplanation passes "u" for its
     * "phrase" object, and parseWordDetail passes "z" for its "example" object.
     */
    private static List parseSentences(JSONObject sentencesJson, String kind) {
        List list = null;
        if (sentencesJson != null) {
            try {
                JSONArray keys = JsonUtil.getKeys(sentencesJson);
                if (keys != null && keys.length() > 0) {
                    for (int i = 0, length = keys.length(); i < length; i++) {
                        String key = keys.getString(i);
                        // If any key holds a value that is not an object, getJSONObject throws,
                        // and every sentence parsed from this object so far is discarded.
                        JSONObject item = sentencesJson.getJSONObject(key);
                        ExampleInfo sentenceInfo = new ExampleInfo();
                        sentenceInfo.kind = kind;
                        sentenceInfo.src = JsonUtil.getString(item, "src");
                        sentenceInfo.source = JsonUtil.getString(item, "text");
                        // Field names are mapped, not copied: "text" goes to source, "trans" to
                        // translation and "scode" to audioKey, while "src" keeps its own name.
                        sentenceInfo.translation = JsonUtil.getString(item, "trans");
                        sentenceInfo.audioKey = JsonUtil.getString(item, "scode");
                        // isValid decides which sentences survive, and the list is created only
                        // when the first one passes.
                        if (sentenceInfo.isValid()) {
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(sentenceInfo);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("WordParser", e);
                list = null;
            }
        }
        return list;
    }

    /**
     * Reads the value under each key directly as a string, without expecting nested objects, and
     * skips any value that StringTool.isEmpty rejects. It returns null when no value remains.
     */
    private static List parseStrings(JSONObject itemJson) {
        List list = null;
        if (itemJson != null) {
            try {
                JSONArray keys = JsonUtil.getKeys(itemJson);
                if (keys != null && keys.length() > 0) {
                    for (int i = 0, length = keys.length(); i < length; i++) {
                        String key = keys.getString(i);
                        String str = JsonUtil.getString(itemJson, key);
                        if (!StringTool.isEmpty(str)) {
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(str);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("WordParser", e);
                list = null;
            }
        }
        return list;
    }

    /**
     * Builds one DefinitionInfo per key. "symbol" goes to sound and "def" to definition, "full",
     * "pos" and "src" keep their names, and the nested "fig" object is parsed into images.
     */
    private static List parseSenses(JSONObject sensesJson) {
        List list = null;
        if (sensesJson != null) {
            try {
                JSONArray keys = JsonUtil.getKeys(sensesJson);
                if (keys != null && keys.length() > 0) {
                    for (int i = 0, length = keys.length(); i < length; i++) {
                        String key = keys.getString(i);
                        JSONObject item = sensesJson.getJSONObject(key);
                        DefinitionInfo sense = new DefinitionInfo();
                        sense.sound = JsonUtil.getString(item, "symbol");
                        sense.full = JsonUtil.getString(item, "full");
                        sense.pos = JsonUtil.getString(item, "pos");
                        sense.src = JsonUtil.getString(item, "src");
                        sense.definition = JsonUtil.getString(item, "def");
                        // parseFigures returns null on its own failure, so bad figure data leaves
                        // only images empty and the sense can still pass hasContent.
                        sense.images = parseFigures(JsonUtil.getJSONObject(item, "fig"));
                        if (sense.hasContent()) {
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(sense);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("WordParser", e);
                list = null;
            }
        }
        return list;
    }

    /**
     * Maps "latex" to text, "url" to audioFile and "name" to audioKey. An entry is kept only when
     * isComplete accepts it.
     */
    private static List parseFigures(JSONObject figuresJson) {
        List list = null;
        if (figuresJson != null) {
            try {
                JSONArray keys = JsonUtil.getKeys(figuresJson);
                if (keys != null && keys.length() > 0) {
                    for (int i = 0, length = keys.length(); i < length; i++) {
                        String key = keys.getString(i);
                        JSONObject item = figuresJson.getJSONObject(key);
                        SoundInfo sound = new SoundInfo();
                        sound.text = JsonUtil.getString(item, "latex");
                        sound.audioFile = JsonUtil.getString(item, "url");
                        sound.audioKey = JsonUtil.getString(item, "name");
                        if (sound.isComplete()) {
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(sound);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("WordParser", e);
                list = null;
            }
        }
        return list;
    }

    /**
     * Uses two filters. An entry needs a non-empty "uwid" or "text" before a WordDetailData is
     * built, and the built object must also pass hasContent. "text" is stored as title.
     */
    private static List parseTexts(JSONObject textsJson) {
        List list = null;
        if (textsJson != null) {
            try {
                JSONArray keys = JsonUtil.getKeys(textsJson);
                if (keys != null && keys.length() > 0) {
                    for (int i = 0, length = keys.length(); i < length; i++) {
                        String key = keys.getString(i);
                        JSONObject item = textsJson.getJSONObject(key);
                        String word = JsonUtil.getString(item, "uwid");
                        String phonetic = JsonUtil.getString(item, "text");
                        if (!StringTool.isEmpty(word) || !StringTool.isEmpty(phonetic)) {
                            WordDetailData text = new WordDetailData();
                            text.uwid = word;
                            text.title = phonetic;
                            if (text.hasContent()) {
                                if (list == null) {
                                    list = new ArrayList();
                                }
                                list.add(text);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("WordParser", e);
                list = null;
            }
        }
        return list;
    }

    /**
     * Maps "scode" to audioKey, "lang" to language and "symbol" to phonetic. Pronunciations that
     * isComplete rejects are skipped.
     */
    private static List parsePronunciations(JSONObject pronsJson) {
        List list = null;
        if (pronsJson != null) {
            try {
                JSONArray keys = JsonUtil.getKeys(pronsJson);
                if (keys != null && keys.length() > 0) {
                    for (int i = 0, length = keys.length(); i < length; i++) {
                        String key = keys.getString(i);
                        JSONObject item = pronsJson.getJSONObject(key);
                        WordSummary pronunciation = new WordSummary();
                        pronunciation.audioKey = JsonUtil.getString(item, "scode");
                        pronunciation.language = JsonUtil.getString(item, "lang");
                        pronunciation.phonetic = JsonUtil.getString(item, "symbol");
                        if (pronunciation.isComplete()) {
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(pronunciation);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("WordParser", e);
                list = null;
            }
        }
        return list;
    }

    /**
     * 需要校验sn的status
     */
    private static boolean isActiveStatus(String status) {
        // Exactly "0", "3", "4" and "5" need the sn check. "2", any other value, and null return
        // false, since equals on a constant string is false for null.
        return "0".equals(status) || "3".equals(status) || "4".equals(status) || "5".equals(status);
    }

    /**
     * 解析返回结果的status，并保存起止时间
     */
    public static int parseStatus(String rawJson) {
        try {
            if (StringTool.isEmpty(rawJson)) {
                // Returns 1 for status "0", 3 for status "2" and 2 otherwise, so each code is
                // parseFlag's code plus one: 0 becomes 1, 2 becomes 3 and 1 becomes 2. Empty
                // input, a parse failure and a failed sn check all give 2.
                return 2;
            }
            JSONTokener parser = new JSONTokener(rawJson);
            JSONObject json = (JSONObject) parser.nextValue();

            // 返回status
            int hasStatus;
            String status = JsonUtil.getString(json, "status");
            if ("0".equals(status)) {
                hasStatus = 1;
            } else if ("2".equals(status)) {
                hasStatus = 3;
            } else {
                hasStatus = 2;
            }

            if (isActiveStatus(status)) {
                long retSn = -1;
                if (json.has("sn")) {
                    try {
                        retSn = Long.parseLong(JsonUtil.getString(json, "sn"));
                        Logger.debug("WordParser", "retSn = " + retSn);
                    } catch (NumberFormatException e) {
                        Logger.debug("WordParser", e);
                    }
                }

                // A failed match returns before the start and end times are written, so a rejected
                // response leaves the stored times unchanged.
                if (!TimeStamps.getInstance().matchesTime(retSn, 1)) {
                    return 2;
                }
            }

            // Unlike parseWordResult, this always tries to store the start and end times with no
            // checkTime flag, and it never reads the two day-count fields. A status such as "2"
            // skips the sn check and still updates the times.
            if (json.has("starttime")) {
                try {
                    long time = Long.parseLong(JsonUtil.getString(json, "starttime")) * 1000;
                    Logger.debug("WordParser", "starttime = " + time + " , "
                            + TimeUtil.formatDate(time, null));
                    AppPreferences.getInstance().setStartLine(time);
                } catch (NumberFormatException e) {
                    Logger.debug("WordParser", e);
                }
            }

            // Same handling as "starttime": the value is scaled by 1000, so "1600000000" is stored
            // as 1600000000000, and text that is not a number is only logged.
            if (json.has("endtime")) {
                try {
                    long time = Long.parseLong(JsonUtil.getString(json, "endtime")) * 1000;
                    Logger.debug("WordParser", "endtime = " + time + " , "
                            + TimeUtil.formatDate(time, null));
                    AppPreferences.getInstance().setDeadLine(time);
                } catch (NumberFormatException e) {
                    Logger.debug("WordParser", e);
                }
            }

            return hasStatus;
        } catch (Exception e) {
            Logger.debug("WordParser", e);
            return 2;
        }
    }

    /**
     * Walks the "body" object the same way parseEntries does, but builds WordDefinition items
     * through parseWordDetail. Returns null for a null wordJson, a missing or non-object body, an
     * empty body, no kept items, or any exception.
     */
    private static List parseWordDetails(JSONObject wordJson) {
        if (wordJson == null) {
            return null;
        }

        List details = null;
        try {
            if (wordJson == null || !wordJson.has("body")) {
                return details;
            }
            JSONObject body = wordJson.getJSONObject("body");
            if (body == null) {
                return details;
            }
            JSONArray keys = JsonUtil.getKeys(body);
            if (keys == null || keys.length() <= 0) {
                return details;
            }
            for (int i = 0, length = keys.length(); i < length; i++) {
                String key = keys.getString(i);
                // One value that is not an object throws here, which clears the whole details list
                // in the catch below.
                JSONObject item = body.getJSONObject(key);
                WordDefinition detail = parseWordDetail(item);
                if (detail != null && detail.hasContent()) {
                    if (details == null) {
                        details = new ArrayList();
                    }
                    details.add(detail);
                }
            }

        } catch (Exception e) {
            Logger.debug("WordParser", e);
            details = null;
        }
        return details;
    }

    /**
     * Maps "word" to word, "pron" to senses, "sense" to phrases, "example" to examples tagged "z",
     * and "phrase" to related. Here "sense" is read as plain strings through parseStrings, while
     * parseExplanation reads the same key as nested objects through parseSenses.
     */
    private static WordDefinition parseWordDetail(JSONObject itemJson) {
        if (itemJson == null) {
            return null;
        }

        WordDefinition item = null;
        try {
            item = new WordDefinition();
            item.word = JsonUtil.getString(itemJson, "word");
            item.senses = parsePronunciations(JsonUtil.getJSONObject(itemJson, "pron"));
            item.phrases = parseStrings(JsonUtil.getJSONObject(itemJson, "sense"));
            item.examples = parseSentences(JsonUtil.getJSONObject(itemJson, "example"), "z");
            item.related = parseTexts(JsonUtil.getJSONObject(itemJson, "phrase"));
        } catch (Exception e) {
            Logger.debug("WordParser", e);
            item = null;
        }
        // A null result stays null, and a built item is returned only when hasContent accepts it,
        // so a word with no usable fields is dropped.
        return (item == null || item.hasContent()) ? item : null;
    }
}
