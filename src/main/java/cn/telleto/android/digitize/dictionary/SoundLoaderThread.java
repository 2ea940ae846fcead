/*
 * Loads one language's sound dictionary off the calling thread for
 * LocalSoundManager.loadDictionary. It receives a primary (full) path and a fallback (short) path,
 * each with a flag saying whether it may be tried.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

class SoundLoaderThread extends Thread {
     final LocalSoundManager manager;
     final String primaryPath;
     final boolean hasPrimary;
     final String fallbackPath;
     final boolean hasFallback;
     final String language;

     SoundLoaderThread(LocalSoundManager manager, String primaryPath, boolean hasPrimary, String fallbackPath,
                                boolean hasFallback, String language) {
         this.manager = manager;
         this.primaryPath = primaryPath;
         this.hasPrimary = hasPrimary;
         this.fallbackPath = fallbackPath;
         this.hasFallback = hasFallback;
         this.language = language;
     }

     @Override
     public void run() {
         super.run();

         SoundDictionaryReader dictionary = null;

         if ((!StringTool.isEmpty(this.primaryPath)) && (this.hasPrimary)) {
             dictionary = this.manager.openDictionary(this.primaryPath);

             if (dictionary != null) {
                 Logger.debug("LocalSoundSearch", "完整其它语言发音库加载成功");
             } else {
                 Logger.debug("LocalSoundSearch", "完整其它语言发音库加载失败");

                 if ((!StringTool.isEmpty(this.fallbackPath)) && (this.hasFallback))
                     dictionary = this.manager.openDictionary(this.fallbackPath);
             }
         } else if ((!StringTool.isEmpty(this.fallbackPath)) && (this.hasFallback)) {
             dictionary = this.manager.openDictionary(this.fallbackPath);
         }

         this.manager.setDictionary(dictionary, this.language);
     }
}
