package cn.telleto.android.digitize.model;

/**
 * 购买权限查询结果
 */
public class AuthorityInfo {
	/**
	 * 1 本账号的购买状态；2 订单已绑定在另一个词典账号上（见dictUid、dictAuth）
	 */
	public int status;
	/**
	 * 是否已购买："1" 已购买，"0" 未购买
	 */
	public String loginBuy;
	/**
	 * 订单所绑定账号的uid
	 */
	public String dictUid;
	/**
	 * 订单所绑定账号的auth
	 */
	public String dictAuth;
}
