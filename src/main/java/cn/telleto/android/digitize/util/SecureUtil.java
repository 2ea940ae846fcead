package cn.telleto.android.digitize.util;

import cn.telleto.android.digitize.stats.StatisticsManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * 加解密工具：网络应答解码、词条数据加解密、数据库口令
 */
public class SecureUtil {
	private static final String TAG = "SecureUtil";
	// 设备标识签名时附加的串
	private static final String NONCE = "kj_ecyx";

	/**
	 * 网络应答解码：应答正文为 UTF-8 明文
	 */
	public static String decryptToString(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	/**
	 * 词条数据加密后存入 word 表
	 * @param packed 数据是否已是存储形式（离线词库中的数据已按 flag 压缩好）
	 * @param data 词条数据
	 * @param uwid 单词id，作为密钥
	 * @param flag gzip 标志，非0表示存储的数据是 gzip 压缩的
	 * @return 加密后的数据，失败时返回 null
	 */
	public static byte[] dcalcEncrypt(boolean packed, byte[] data, String uwid, int flag, int resv1, int resv2, int resv3) {
		if (data == null || data.length == 0) {
			return data;
		}
		try {
			byte[] output = data;
			if (!packed && flag != 0) {
				output = ZipUtils.gzip(data);
			}
			return xor(output, uwid);
		} catch (Exception e) {
			Logger.e(TAG, e);
			return null;
		}
	}

	/**
	 * 解密 word 表中的词条数据
	 * @param flags flags[0] 为 gzip 标志
	 * @return 明文数据，失败时返回 null
	 */
	public static byte[] dcalcDecrypt(byte[] data, String uwid, int[] flags) {
		if (data == null || data.length == 0) {
			return data;
		}
		try {
			byte[] output = xor(data, uwid);
			if (flags != null && flags.length > 0 && flags[0] != 0) {
				output = ZipUtils.gunzip(output);
			}
			return output;
		} catch (Exception e) {
			Logger.e(TAG, e);
			return null;
		}
	}

	/**
	 * 由设备信息计算数据库口令，信息不全时返回 null
	 */
	public static String computeSignature(String board, String brand, String abi, String androidId) {
		if (board == null || brand == null || abi == null || androidId == null) {
			return null;
		}
		return md5Hex(board + "|" + brand + "|" + abi + "|" + androidId);
	}

	/**
	 * 对设备标识签名
	 */
	public static String signWithNonce(String value) {
		return md5Hex((value == null ? "" : value) + NONCE);
	}

	/**
	 * 打开数据库前检查保存的设备信息，缺失的项按创建时的来源补回并上报
	 */
	public static void checkAndReportAuth(DeviceInfoStore infoStore, AppConfig config) {
		StringBuilder missing = new StringBuilder();
		if (infoStore.getBuildBoard() == null) {
			infoStore.setBuildBoard(config.getBoard());
			missing.append(" build_board");
		}
		if (infoStore.getBuildBrand() == null) {
			infoStore.setBuildBrand(config.getBrand());
			missing.append(" build_brand");
		}
		if (infoStore.getCpuAbi() == null) {
			infoStore.setCpuAbi(config.getCpuAbi());
			missing.append(" cpu_abi");
		}
		if (infoStore.getAndroidId() == null) {
			infoStore.setAndroidId(signWithNonce(config.getDeviceId()));
			missing.append(" android_id");
		}
		if (missing.length() > 0) {
			String msg = "db auth missing" + missing;
			Logger.i(TAG, msg);
			StatisticsManager.getInstance().recordLog("DL", msg, "excep");
		}
	}

	// 以 uwid 的 MD5 作为密钥循环异或，加密和解密相同
	private static byte[] xor(byte[] data, String uwid) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest((uwid == null ? "" : uwid).getBytes("UTF-8"));
		byte[] output = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			output[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return output;
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.e(TAG, e);
			return null;
		}
	}
}
