/*
 * Installs an offline word library from a file into the WordCacheDao database. installFromFile
 * opens the file, verifyChecksum checks the bytes after offset 17 against the 8 bytes at offset 9,
 * and readHeader then reads an XOR-masked entry count and a seed. installWithKey turns the seed
 * into a key table, and importWords decrypts and inserts records one by one. They share the open
 * RandomAccessFile and the header fields. Context must be a NewOffLineDownActivity, which is sent
 * progress and cancel flags and handler messages. Results: 0 success, -1 bad file or error, -2
 * disk I/O error, -3 cancelled, -4 no database.
 */
package cn.telleto.android.digitize.download;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Message;

import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.cache.WordCacheDao;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.SecureUtil;
import cn.telleto.android.digitize.util.StringTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 
 * 离线词库安装器
 * 
 */
public class OffLineCikuInstaller {

	// 线程上下文对象：用于修改UI
	private Context context;
	private static OffLineCikuInstaller instance;
	
	// 密钥表生成参数
	private static int multiplier=23691,increment=16430,modulus=24729,keyTableSize=9041;

	/**
	 * seed and wordtotal come from the header; keyLength and dataLength are overwritten for each
	 * record.
	 */
	private int seed=0,wordtotal=0,keyLength=0,dataLength=0;

	/**
	 * Opened by installFromFile and closed and nulled by close(), which importWords always calls
	 * when it ends.
	 */
	private RandomAccessFile f;
	
	private byte[] basefile=null,crc=null;
	
	private String cikuName;
	public OffLineCikuInstaller(Context context,String cikuName ) {
		this.context = context;
		this.cikuName = cikuName;
	}

	public static OffLineCikuInstaller create(Context context,String cikuName) {
		instance = new OffLineCikuInstaller(context,cikuName);
		return instance;
	}

	/* 读取文件头信息，并开始安装 */
	private int readHeader() throws IOException {
		// Header layout: byte 0 skipped, bytes 1-4 masked entry count, bytes 5-8 seed, bytes 9-16
		// checksum bytes.
		f.seek(1);
		byte[] bt=new byte[4];
		f.read(bt);

		basefile=new byte[4];
		f.read(basefile);
		// Hex text parsed by Integer.parseInt as a big-endian value; a first byte of 0x80 or more
		// throws, which verifyChecksum turns into -1.
		seed = Integer.parseInt(toHex(basefile), 16);

		crc=new byte[8];
		f.read(crc);
		
		// Unmasks the count by XOR with checksum bytes 2, 1, 7 and 4, in that order.
		bt=dcalcString(bt, new byte[]{crc[2],crc[1],crc[7],crc[4]},0);
		wordtotal = Integer.parseInt(toHex(bt), 16);

		return installWithKey(seed);

	}



	/**
	 * 校验CRC
	 */
	public int verifyChecksum() {
		try{
			int nCrcOk=0;
			f.seek(9);
			crc=new byte[8];
			f.read(crc);
			// The checksum passes only if XOR-ing every byte from offset 17 on into these eight
			// bytes leaves all eight at zero.
			for (int i = 0; i < 8; i++) {
				Logger.debug("OffLineCikuInstall", "crc = " + crc[i]);
			}

			byte[] rbt =new byte[1024*64];
			int nReadBytes =0,pos=0;

			while ((nReadBytes = f.read(rbt)) != -1) {
				for(int i=0;i<nReadBytes;i++){
					// Byte 17+k is folded into slot k % 8.
					crc[(pos++)%8]^=rbt[i]&0xff;
					crc[(pos)%8]&=0xff;
				}
			}
			for (int i = 0; i < 8; i++) {
				if (crc[i] == 0) {
					nCrcOk++;
				}
				Logger.debug("OffLineCikuInstall", "crc = " + crc[i]);
			}

			if (nCrcOk == 8) {
				return readHeader();
			}
			// Closes the file so a failed check leaves nothing open.
			close();
		}catch (Exception e) {
			close();
			Logger.error("OffLineCikuInstall", e);
		}
		return -1;
	}




	/**
	 * 开始安装,先生成密钥表
	 */
	public int installWithKey(int seed) {
		byte[] key = new byte[keyTableSize];
		for (int i = 0; i < keyTableSize; i++) {
			// Masking to 16 bits keeps 23691*65535+16430 below Integer.MAX_VALUE, and the modulus
			// grows by i each step; for seed 0 the first step gives 16430, so key[0] is 16430 &
			// 255 = 46.
			seed = (multiplier * (seed&0xFFFF) + increment) % (modulus + i);
			key[i] = (byte) ((seed&0xffff)&255);
		}
		long begin_time = System.currentTimeMillis();
		int result = importWords(key);
		Logger.debug("OffLineCikuInstall", "安装耗时: " + (System.currentTimeMillis() - begin_time) + "ms");
		return result;
	}

	public int installFromFile(String file) throws FileNotFoundException {
		int result=-1;
		File tmp=new File(file);

		// A missing file skips every step and returns -1.
		if(tmp.exists()){
			f = new RandomAccessFile(tmp,"r");
			result =verifyChecksum();
		}else{
			close();
		}
		return result;
	}

	public byte[] dcalcString(byte[] dest,byte[] src,int index) {
		for (int i = 0; i < dest.length; i++) {
			// The src index runs modulo keyTableSize, so src must cover index+dest.length; the one
			// call passes four bytes at index 0.
			dest[i] ^= src[(i+index) % keyTableSize]&0xff;
		}
		return dest;
	}

	/**
	 * Two upper-case hex digits per byte, for example {0x01, 0xAB} becomes "01AB", which callers
	 * parse back as 427.
	 */
	public static String toHex(byte[] buffer) {
        String s = ""; 
        String s4; 
        for(int i = 0; i < buffer.length; i++)  
        { 
                s4 = Integer.toHexString(buffer[i]&0xFF); 
                s =s+(s4.length()==1?"0"+s4:s4).toUpperCase(); 
        } 
        return s; 
    }

	/**
	 * 导入词条
	 */
	public int importWords(byte[] key) {
		int result = -1;
		byte[] rbt =new byte[1024*64];
		int pos=0,rbp=0,nReadBytes=0,num=0;

		SQLiteDatabase qdb = null;
		Cursor cur = null;
		byte[] tbt = null;
		NewOffLineDownActivity activity = null;
		try {
			// A Context that is not a NewOffLineDownActivity throws ClassCastException here,
			// giving -1 with no message sent.
			activity = (NewOffLineDownActivity) context;
			if (activity != null) {
				activity.wordTotal = wordtotal;
				activity.installTip = cikuName;
				activity.installedCount = 0;

				Logger.debug("OffLineCikuInstall", "单词总数：" + wordtotal);

				qdb = WordCacheDao.getDatabase();
				if (qdb == null) {
					result = -4;
					return result;
				}

				qdb.beginTransaction();

				// Records start right after the 17 header bytes.
				f.seek(17);

				String uwid = "";
				String word = "";
				String version = "";
				
				byte []ver=null;
				byte[] mm = new byte[4];
				
				// Each record is: 1 byte passed on as gzip, 2-byte word length, 3-byte data
				// length, 4-byte uwid, 4-byte version, word, data, and a 4-byte "DICT" marker.
				while (nReadBytes != -1) {
					while (!activity.exitPending && nReadBytes != -1) {
						num = 0;
						tbt=new byte[1];
						// nReadBytes starts at 0, so the first pass finds rbp == nReadBytes and
						// fills the buffer; every field loop refills it the same way when a field
						// spans a 64 KB boundary.
						while (num < tbt.length && nReadBytes != -1){
							while (rbp < nReadBytes && num < tbt.length) {
								// pos counts bytes since offset 17 and is never reset, so the key
								// table keeps cycling across record boundaries.
								tbt[num++] = (byte) (rbt[rbp++]^key[(pos++)%keyTableSize]&0xff);
							}
							if (rbp == nReadBytes) {
								nReadBytes = f.read(rbt);
								rbp = 0;
							}
						}
						byte keyNumBt = tbt[0];

						num = 0;
						tbt=new byte[2];
						while (num < tbt.length && nReadBytes != -1){
							while (rbp < nReadBytes && num < tbt.length) {
								tbt[num++] = (byte) (rbt[rbp++]^key[(pos++)%keyTableSize]&0xff);
							}
							if (rbp == nReadBytes) {
								nReadBytes = f.read(rbt);
								rbp = 0;
							}
						}
						keyLength = Integer.parseInt(toHex(new byte[]{tbt[0],tbt[1]}), 16);

						num = 0;
						tbt=new byte[3];
						while (num < tbt.length && nReadBytes != -1){
							while (rbp < nReadBytes && num < tbt.length) {
								tbt[num++] = (byte) (rbt[rbp++]^key[(pos++)%keyTableSize]&0xff);
							}
							if (rbp == nReadBytes) {
								nReadBytes = f.read(rbt);
								rbp = 0;
							}
						}
						dataLength = Integer.parseInt(toHex(new byte[]{tbt[0],tbt[1],tbt[2]}), 16);

						num = 0;
						tbt=new byte[4];
						while (num < tbt.length && nReadBytes != -1){
							while (rbp < nReadBytes && num < tbt.length) {
								tbt[num++] = (byte) (rbt[rbp++]^key[(pos++)%keyTableSize]&0xff);
							}
							if (rbp == nReadBytes) {
								nReadBytes = f.read(rbt);
								rbp = 0;
							}
						}

						// Parsed as a long so all four bytes give a non-negative id.
						uwid = "" + Long.parseLong(toHex(new byte[]{tbt[0],tbt[1],tbt[2],tbt[3]}), 16);

						num = 0;
						tbt=new byte[4];
						while (num < tbt.length && nReadBytes != -1){
							while (rbp < nReadBytes && num < tbt.length) {
								tbt[num++] = (byte) (rbt[rbp++]^key[(pos++)%keyTableSize]&0xff);
							}
							if (rbp == nReadBytes) {
								nReadBytes = f.read(rbt);
								rbp = 0;
							}
						}
						ver=new byte[4];
						System.arraycopy(tbt, 0, ver, 0, tbt.length);
						version = new String(ver, "UTF-8");
						
						tbt = new byte[keyLength];
						num = 0;
						while (num < tbt.length && nReadBytes != -1){
							while (rbp < nReadBytes && num < tbt.length) {
								tbt[num++] = (byte) (rbt[rbp++]^key[(pos++)%keyTableSize]&0xff);
							}
							if (rbp == nReadBytes) {
								nReadBytes = f.read(rbt);
								rbp = 0;
							}
						}
						word = new String(tbt,"UTF-8");

						byte[] data = new byte[dataLength];
						num = 0;
						while (num < data.length && nReadBytes != -1){
							while (rbp < nReadBytes && num < data.length) {
								data[num++] = (byte) (rbt[rbp++]^key[(pos++)%keyTableSize]&0xff);
							}
							if (rbp == nReadBytes) {
								nReadBytes = f.read(rbt);
								rbp = 0;
							}
						}

						num = 0;
						while (num < mm.length && nReadBytes != -1){
							while (rbp < nReadBytes && num < mm.length) {
								mm[num++] = (byte) (rbt[rbp++]^key[(pos++)%keyTableSize]&0xff);
							}
							if (rbp == nReadBytes) {
								nReadBytes = f.read(rbt);
								rbp = 0;//rbp  position  to 0
							}
						}
						// A record whose marker is not "DICT" stops the import with -1; the
						// finally block ends the open transaction without marking it successful.
						if ("DICT".equals(new String(mm,"UTF-8"))) {
							if (!StringTool.isEmpty(word) && !StringTool.isEmpty(uwid) && data != null) {
								data = SecureUtil.dcalcEncrypt(true,data, uwid, keyNumBt,0,0,0);


								try {
									qdb.execSQL("insert into word (uwid,key,data,gzip,dataver,cachetime) VALUES (?,?,?,?,?,?);",
											new Object[] { uwid, word, data, (int) keyNumBt, version, System.currentTimeMillis() });

								} catch (Exception e) {
									Logger.error("OffLineCikuInstall", e);
								}
							}

							activity.installedCount++;
							Logger.debug("OffLineCikuInstall", "插入条数：" + activity.installedCount + " , uwid = " + uwid + " , word = " + word + " , version = " + version + " , gzip = " + (int) keyNumBt);
						} else {
							result = -1;
							return result;
						}

						if (cur != null) {
							cur.close();
						}

						// 批量处理
						if (activity.installedCount % 1000 == 0) {
							qdb.setTransactionSuccessful();
							qdb.endTransaction();

							Thread.sleep(100);

							qdb.beginTransaction();
						}

						Message message = new Message();
						message.what = 1;
						activity.handler.sendMessage(message);
					}
					// When isInstalling is false, the open transaction ends without
					// setTransactionSuccessful, discarding rows since the last 1000-entry commit,
					// and the result is -3.
					if (!activity.isInstalling) {
						if (qdb != null && qdb.inTransaction()) {
							qdb.endTransaction();
						}

						result = -3;
						return result;
					}
				}

				activity.installedCount++;

				// The commit takes effect when endTransaction runs in the finally block.
				qdb.setTransactionSuccessful();
				result = 0;
			}
		} catch (SQLiteDiskIOException e) {
			result = -2;
			Logger.error("OffLineCikuInstall", e);
		} catch (Exception e) {
			result = -1;
			Logger.error("OffLineCikuInstall", e);
		} finally {
			close();
            // Message 2 is sent once on every exit path after the activity cast succeeds, success
            // or not.
            if(activity!=null){
                Message message = new Message();
                message.what = 2;
                activity.handler.sendMessage(message);
            }
			if (qdb != null && qdb.inTransaction()) {
				qdb.endTransaction();
			}

		}

		return result;
	}

	/**
	 * Resets per-file state so a later installFromFile starts fresh; calling it with no open file
	 * does nothing.
	 */
	public void close() {
		if (f != null) {
			try {
				f.close();
			} catch (IOException e) {
				Logger.error("OffLineCikuInstall", e);
			}

			f=null;
			keyLength=0;
			dataLength =0;
			basefile=null;

		}
	}
}
