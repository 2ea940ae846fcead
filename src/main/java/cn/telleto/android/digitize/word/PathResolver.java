package cn.telleto.android.digitize.word;

/**
 * 统计日志代码转成日志里记录的路径（数据库名）
 */
public class PathResolver {

	/**
	 * @param code 统计代码，如"DU"
	 * @return 对应的数据库名，未知的代码返回null（该日志不记录）
	 */
	public static String getPath(String code) {
		for (String[] entry : cn.telleto.android.digitize.config.PathResolver.CODES) {
			if (entry[0].equals(code)) {
				return entry[1];
			}
		}
		return null;
	}
}
