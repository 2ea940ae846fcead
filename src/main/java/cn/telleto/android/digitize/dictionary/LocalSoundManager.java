/*
 * Finds a word's pronunciation in a per-language sound dictionary and writes the audio bytes to a
 * file under the sound directory, returning that file's path. Each language code has a static
 * reader slot and a loading flag. loadDictionary either reports a ready reader or starts a
 * SoundLoaderThread. That thread opens the file through openDictionary and hands the result back
 * through setDictionary, which clears the flag. The first lookup for a language therefore returns
 * null while loading runs, and later lookups use the stored reader.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.io.File;
import java.io.IOException;

public class LocalSoundManager {
     private static SoundDictionaryReader chineseDictionary = null;
     private static boolean chineseLoading = false;
     private static SoundDictionaryReader americanDictionary = null;
     private static boolean americanLoading = false;
     private static SoundDictionaryReader britishDictionary = null;
     private static boolean britishLoading = false;
     private static SoundDictionaryReader otherDictionary = null;
     private static boolean otherLoading = false;
     private static LocalSoundManager localSoundManager = new LocalSoundManager();

     private LocalSoundManager() {
     }

     public static LocalSoundManager getInstance() {
         return localSoundManager;
     }

     /**
      * Returns the written file's path, or null when the word is empty, the language's reader is
      * not ready, the word is absent, or the target falls outside the sound directory. The file
      * name is the word appended directly to the sound directory string, with no separator added.
      */
     public String lookupSound(String word, String language) {
         String sound = null;

         if (!StringTool.isEmpty(word)) {
             String soundDir = FileUtils.getSoundDir();
             String audioPath = soundDir + word;

             byte[] data = null;

             if (loadDictionary(language)) {
                 if ("z".equals(language)) {
                     data = chineseDictionary.lookup(word);
                 } else if ("u".equals(language)) {
                     data = americanDictionary.lookup(word);
                 } else if ("b".equals(language)) {
                     data = britishDictionary.lookup(word);
                 } else if ("u".equals(language)) {
                     data = otherDictionary.lookup(word);
                 }
             }

             // A word such as "../x" resolves outside the sound directory, so that lookup returns
             // null even when the dictionary holds the entry.
             if (data != null && isInsideDir(String.valueOf(soundDir), audioPath)) {
                 sound = FileUtils.writeBytesToFile(audioPath, data);
             }
         }

         return sound;
     }

     /**
      * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
      * appended separator stops a sibling such as /a/soundsX from matching /a/sounds. An
      * IOException while resolving counts as outside.
      */
     private static boolean isInsideDir(String baseDir, String path) {
         try {
             String base = new File(baseDir).getCanonicalPath();
             String target = new File(path).getCanonicalPath();
             String prefix = base.endsWith(File.separator) ? base : base + File.separator;
             return target.startsWith(prefix);
         } catch (IOException e) {
             Logger.error("LocalSoundSearch", e);
             return false;
         }
     }

     /**
      * Called by the loader thread when loading ends. dict may be null on failure, which leaves
      * the slot empty but still clears the loading flag, so the next loadDictionary call starts a
      * new attempt.
      */
     public void setDictionary(SoundDictionaryReader dict, String language) {
         if ("z".equals(language)) {
             chineseLoading = false;
             chineseDictionary = dict;
         } else if ("u".equals(language)) {
             americanLoading = false;
             americanDictionary = dict;
         } else if ("b".equals(language)) {
             britishLoading = false;
             britishDictionary = dict;
         } else if ("u".equals(language)) {
             otherLoading = false;
             otherDictionary = dict;
         }
     }

     /**
      * Returns true only when a reader for the language is already stored. While a load is running
      * it returns false without starting another. Otherwise it starts a loader with the full-file
      * and short-file paths and returns false at once.
      */
     public boolean loadDictionary(String language) {
         String fullKey = null;
         String shortKey;
         boolean isDoLoad = false;

         if ("z".equals(language)) {
             if (chineseDictionary != null) {
                 Logger.debug("LocalSoundSearch", "中文发音库已加载");
                 isDoLoad = true;
             } else if (chineseLoading) {
                 Logger.debug("LocalSoundSearch", "中文发音库正在加载");
                 return false;
             }
         } else if ("u".equals(language)) {
             if (americanDictionary != null) {
                 Logger.debug("LocalSoundSearch", "美式发音库已加载");
                 isDoLoad = true;
             } else if (americanLoading) {
                 Logger.debug("LocalSoundSearch", "美式语言发音库正在加载");
                 return false;
             }
         } else if ("b".equals(language)) {
             if (britishDictionary != null) {
                 Logger.debug("LocalSoundSearch", "英式发音库已加载");
                 isDoLoad = true;
             } else if (britishLoading) {
                 Logger.debug("LocalSoundSearch", "英式发音库正在加载");
                 return false;
             }
         } else if ("u".equals(language)) {
             if (otherDictionary != null) {
                 Logger.debug("LocalSoundSearch", "其它语言发音库已加载");
                 isDoLoad = true;
             } else if (otherLoading) {
                 Logger.debug("LocalSoundSearch", "其它语言发音库正在加载");
                 return false;
             }
         }

         if (isDoLoad)
             return true;
         // The flag is set before the thread starts, so calls made while the thread runs return
         // false instead of starting a second loader.
         if ("z".equals(language)) {
             chineseLoading = true;
             shortKey = "kj_ecyx-z_aud";
             fullKey = "kj_ecyx-z_all_aud";
         } else if ("u".equals(language)) {
             americanLoading = true;
             shortKey = "kj_ecyx-u_aud";
             fullKey = "kj_ecyx-u_all_aud";
         } else if ("b".equals(language)) {
             britishLoading = true;
             shortKey = "kj_ecyx-b_aud";
             fullKey = "kj_ecyx-b_all_aud";
         } else if ("u".equals(language)) {
             otherLoading = true;
             shortKey = "kj_ecyx-u_aud";
             fullKey = "kj_ecyx-u_all_aud";
         } else {
             shortKey = null;
         }

         String fullPath = FileUtils.resolveFilePath(fullKey + ".audio", 8);
         String shortPath = FileUtils.resolveFilePath(shortKey + ".audio", 8);

         // A non-empty stored preference under a file key marks that file as available. An empty
         // or absent value makes the loader skip that path.
         boolean hasFull = !StringTool.isEmpty(AppPreferences.getInstance().readString(fullKey, ""));
         boolean hasShort = !StringTool.isEmpty(AppPreferences.getInstance().readString(shortKey, ""));

         new SoundLoaderThread(this, fullPath, hasFull, shortPath, hasShort, language).start();

         return false;
     }

     /**
      * Returns an open reader, or null when localFile is empty, the file is missing, its header
      * fails validation, or opening throws. Exceptions are logged, not rethrown.
      */
     public SoundDictionaryReader openDictionary(String localFile) {
         SoundDictionaryReader dictionary = null;

         if (!StringTool.isEmpty(localFile)) {
             try {
                 SoundDictionaryReader tempDictionary = new SoundDictionaryReader();

                 if (tempDictionary.open(localFile)) {
                     dictionary = tempDictionary;
                 }
             } catch (Exception e) {
                 Logger.error("LocalSoundSearch", e);
             }
         }

         return dictionary;
     }

     /**
      * Closes each stored reader through reset and empties its slot, then clears every loading
      * flag, so the next lookup for any language starts a fresh load.
      */
     public void release() {
         if (chineseDictionary != null) {
             chineseDictionary.reset();
             chineseDictionary = null;
         }

         if (americanDictionary != null) {
             americanDictionary.reset();
             americanDictionary = null;
         }

         if (britishDictionary != null) {
             britishDictionary.reset();
             britishDictionary = null;
         }

         if (otherDictionary != null) {
             otherDictionary.reset();
             otherDictionary = null;
         }

         americanLoading = false;
         britishLoading = false;
         chineseLoading = false;
         otherLoading = false;
     }
}
