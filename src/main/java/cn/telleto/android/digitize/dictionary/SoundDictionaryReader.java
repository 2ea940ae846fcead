/*
 * Reads one sound dictionary file, made of an index of words and their encoded audio records.
 * loadHeader reads four big-endian ints and 48 key bytes (64 bytes in all). It then loads five
 * index bytes per entry into memory and checks them against the stored checksum. lookup
 * binary-searches the entries, decoding words with readWord, and decodes the matching audio with
 * readEntry. Both decoders rely on the seed, keys and index set by loadHeader.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SoundDictionaryReader {
     private RandomAccessFile file;
     /**
      * Per-file key bytes, each masked to 0..255; the decoders index them modulo 48 or modulo 47,
      * depending on the field.
      */
     private final int[] keys = new int[48];
     private int version = 0;
     private int seed = 0;
     private int count = 0;
     private int checksum = 0;
     /**
      * Index of five bytes per entry: byte 0 encodes the length of the entry's leading word, and
      * bytes 1..4 encode the end offset of its record. Entry i starts where entry i-1 ends.
      */
     private byte[] data = null;

     /**
      * The word length comes from index byte 0, mixed with seed, index and a key byte and cut to
      * 0..255. The bytes at the record start are decoded in order, because each decoded byte feeds
      * the next step, and the result is read as UTF-8.
      */
     private String readWord(int index) throws IOException {
         int length = (this.data[index * 5] & 0xFF ^ this.seed + (index & 0xFFFF) * (index & 0x7FFF) + (index & 0xFF)
                 * this.keys[((index) + 10) % 48])
                 & 0xFF;
         // Entry 0 starts right after the 64-byte header and the count*5 index bytes.
         long offset = 64 + this.count * 5;
         if (index > 0) {
             offset = 0L + (((((this.data[(index * 5 - 4)] & 0xFF) << 24) + ((this.data[(index * 5 - 3)] & 0xFF) << 16) + ((this.data[(index * 5 - 2)] & 0xFF) << 8)) + (this.data[(index * 5 - 1)] & 0xFF)) ^ this.seed
                     + (index - 1 & 0xFFFF) * (index - 1 & 0x7FFF) + (index - 1 & 0xFF) * this.keys[((index - 1) % 47)])
                     & 0x7FFFFFFF;
         }
         this.file.seek(offset);
         byte[] word = new byte[length];
         this.file.read(word);
         long offset2 = (offset >> 1) * length;
         long prevByte = offset & 0xff;

         // Decrypt the word bytes in place
         for (int i = 0; i < word.length; i++) {
             offset2 = this.keys[((i * i + 31) % 47)] + (prevByte + ((offset2 & 0x3FFFFFFF) + (offset2 << 5 & 0x3FFFFFFF) + i));
             prevByte = (word[i] & 0xFF ^ this.seed + (index & 0x7FFF) * i + i * i + offset2) & 0xFF;
             word[i] = ((byte) (int) prevByte);
         }

         return new String(word, "UTF8");
     }

     /**
      * Reads the header ints, then the key bytes, folding each key byte into a hash that unmasks
      * count. The file is kept only when the checksum computed over the index matches, the low 16
      * bits of version equal 301, and count is positive. Otherwise the file is closed and all
      * state is zeroed.
      */
     private boolean loadHeader() throws IOException {
         boolean isLoaded = false;

         this.version = ((this.file.read() << 24) + (this.file.read() << 16) + (this.file.read() << 8) + this.file.read());

         int tempSeed = (this.file.read() << 24) + (this.file.read() << 16) + (this.file.read() << 8) + this.file.read();

         this.count = ((this.file.read() << 24) + (this.file.read() << 16) + (this.file.read() << 8) + this.file.read());

         this.checksum = ((this.file.read() << 24) + (this.file.read() << 16) + (this.file.read() << 8) + this.file.read());

         this.seed = ((tempSeed ^ 0x90D785));
         int hash = this.seed + 5381 + this.version;

         for (int i = 0; i < 48; i++) {
             this.keys[i] = (this.file.read() ^ 0x90D785 >> i % 26) & 0xFF;
             hash = (hash & 0x3FFFFFFF) + (hash << 5 & 0x3FFFFFFF) ^ this.keys[i];
         }

         this.count ^= hash;

         int computed = this.seed ^ this.version ^ this.count;

         this.data = new byte[this.count * 5];
         this.file.read(this.data, 0, this.data.length);

         for (int i = 0; i < this.count * 5; i++) {
             computed = (computed & 0xFFFF) + ((this.data[i] & 0xFF) + (i & 0x3FF) * (i & 0xFFF) + this.keys[(i % 48)]) ^ (computed << 5) + (i & 0x1F);
         }

         // Accept the file only if the checksum and the format version match
         if ((this.checksum == computed) && ((this.version & 0xFFFF) == 301) && (this.count > 0)) {
             isLoaded = true;
         } else {
             this.file.close();
             this.file = null;

             this.version = 0;
             this.seed = 0;
             this.count = 0;
             this.checksum = 0;
             this.data = null;
         }

         return isLoaded;
     }

     /**
      * The record spans from the previous entry's end to this entry's end, and its first
      * headerLength bytes hold the word. Example: a record at offset 1000 with a 5-byte word and
      * end offset 1500 gives size 495, read from offset 1005.
      */
     private byte[] readEntry(int itemId) throws IOException {
         int offset = 64 + this.count * 5;

         if (itemId > 0) {
             offset = (((this.data[(itemId * 5 - 4)] & 0xFF) << 24) + ((this.data[(itemId * 5 - 3)] & 0xFF) << 16) + ((this.data[(itemId * 5 - 2)] & 0xFF) << 8)
                     + (this.data[(itemId * 5 - 1)] & 0xFF) ^ this.seed + (itemId - 1 & 0xFFFF) * (itemId - 1 & 0x7FFF)
                     + (itemId - 1 & 0xFF) * this.keys[((itemId - 1) % 47)])
                     & 0x7FFFFFFF;
         }

         int headerLength = (this.data[itemId * 5] & 0xFF ^ this.seed + (itemId & 0xFFFF) * (itemId & 0x7FFF) + (itemId & 0xFF)
                 * this.keys[((itemId) + 10) % 48])
                 & 0xFF;

         int size = (((((this.data[(itemId * 5 + 1)] & 0xFF) << 24) + ((this.data[(itemId * 5 + 2)] & 0xFF) << 16)
                 + ((this.data[(itemId * 5 + 3)] & 0xFF) << 8) + (this.data[(itemId * 5 + 4)] & 0xFF) ^ this.seed
                 + (itemId & 0xFFFF) * (itemId & 0x7FFF) + (itemId & 0xFF) * this.keys[(itemId % 47)]) & 0x7FFFFFFF) - (headerLength + offset));
         this.file.seek(offset + headerLength);

         byte[] mp3Data = new byte[size];
         this.file.read(mp3Data);

         long offset2 = offset >> 2;
         long prevByte = (size + offset) & 0xff;

         // Decrypt the audio bytes in place
         for (int i = 0; i < mp3Data.length; i++) {
             offset2 = this.keys[((i * i + 13 + size) % 48)] + (prevByte + ((offset2 & 0x3FFFFFFF) + (offset2 << 5 & 0x3FFFFFFF) + i));
             prevByte = (mp3Data[i] & 0xFF ^ this.seed + (itemId & 0x7FFF) * i + i * i + offset2) & 0xFF;
             mp3Data[i] = ((byte) (int) prevByte);
         }

         return mp3Data;
     }

     /**
      * After reset, count is zero, so lookup's search loop does not run and lookup returns null. A
      * close error is logged and the file reference is dropped anyway.
      */
     public void reset() {
         this.version = 0;
         this.seed = 0;
         this.count = 0;
         this.checksum = 0;
         this.data = null;

         if (this.file != null) {
             try {
                 this.file.close();
             } catch (IOException e) {
                 Logger.error("LocalSoundParser", e);
             }

             this.file = null;
         }
     }

     /**
      * A missing path returns false without opening anything. If loadHeader fails its checks or
      * throws, the finally block resets the reader, and any exception still propagates.
      */
     public boolean open(String path) throws IOException {
         File dictionary = new File(path);
         boolean isLoaded = false;

         if (dictionary.exists()) {
             this.file = new RandomAccessFile(dictionary, "r");

             try {
                 isLoaded = loadHeader();
             } finally {
                 if (!isLoaded) {
                     reset();
                 }
             }
         }

         return isLoaded;
     }

     /**
      * Decodes one word per probe, so a search takes about log2(count) probes, e.g. up to 17 for
      * 100000 entries. Returns null when the word is absent or reading fails, and logs the error.
      */
     public byte[] lookup(String word) {
         byte[] data = null;

         int start = 0;
         int end = this.count - 1;

         try {
             while (start <= end) {
                 int middle = (start + end) / 2;

                 int flag = word.compareTo(readWord(middle));

                 if (flag == 0) {
                     data = readEntry(middle);
                     break;
                 }
                 if (flag > 0) {
                     start = middle + 1;
                 } else {
                     end = middle - 1;
                 }
             }
         } catch (Exception e) {
             Logger.error("LocalSoundParser", e);
         }

         return data;
     }
}
