package cn.telleto.android.digitize.config;

/**
 * 数据库名与统计日志代码的对应
 */
public class PathResolver {

	/** {代码, 数据库名}，DL是数据库的so库 */
	public static final String[][] CODES = {
		{"DL", "sqlcipher"},
		{"DD", "dictionary.db"},
		{"DS", "scb.db"},
		{"DU", "user.db"},
		{"DW", "download.db"},
		{"DT", "statistics.db"},
		{"DH", "history.db"},
	};

	/**
	 * 取得数据库的统计代码
	 * @param dbName 数据库名，如"user.db"
	 * @return 代码，未知的数据库返回null
	 */
	public static String resolve(String dbName) {
		for (String[] code : CODES) {
			if (code[1].equals(dbName)) {
				return code[0];
			}
		}
		return null;
	}
}
