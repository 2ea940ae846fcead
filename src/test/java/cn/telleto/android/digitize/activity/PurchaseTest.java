package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import server.PassportHost;
import server.PurchaseEndpoints;

/** 产品页、支付（总是未完成）、激活码（总是拒绝）、重查购买、试用提示框；只有测试在服务器上标记的账号才算购买 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	/** 账号管理“去购买” → 产品页：服务器的价格和说明HTML（页面用JsBridge取价格）；购买 → 支付页，激活码 → 激活页 */
	@Test
	public void productPageShowsPriceInfo() throws Exception {
		createAndLogin("buyer31", "pass3131", null);
		ProductActivity product = openProduct();
		WebView web = product.findViewById(R.id.productWebView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("词典正版"));
		assertEquals("30", ((JsBridge) shadowOf(web).getJavascriptInterface("delayload")).getPrice());
		assertFalse(web.getSettings().getAllowFileAccess());
		click(product, R.id.bug_unlock);
		assertEquals("30", next(product, TradeActivity.class).getIntent().getStringExtra("price"));
		click(product, R.id.license_unlock);
		next(product, LicenseActivity.class);
		assertNotBought();
	}

	/** 支付宝、银联：支付替身总是未完成，显示应用自己的失败提示，不算购买；帮助 → 购买帮助 */
	@Test
	public void paymentIsNeverCompleted() throws Exception {
		createAndLogin("buyer32", "pass3232", null);
		ProductActivity product = openProduct();
		click(product, R.id.bug_unlock);
		TradeActivity trade = next(product, TradeActivity.class);
		assertEquals(trade.getString(R.string.trade_price, "30"), text(trade, R.id.trade_price));
		for (int id : new int[] { R.id.trade_type_alipay, R.id.trade_type_upay }) {
			touch(trade.findViewById(id));
			Dialog error = ShadowDialog.getLatestDialog();
			assertEquals("支付未完成", ((TextView) error.findViewById(R.id.trade_result)).getText().toString());
			error.findViewById(R.id.sureBtn).performClick();
			assertFalse(error.isShowing());
			assertFalse(trade.isFinishing());
			assertNotBought();
		}
		click(trade, R.id.right_btn);
		HelpOrAboutActivity help = next(trade, HelpOrAboutActivity.class);
		assertEquals(help.getString(R.string.trade_help), text(help, R.id.centerTitle));
	}

	/** 支付平台回报成功、服务器确认前页面被销毁（如旋转）：确认请求随之取消，不在销毁的页面上弹框 */
	@Test
	public void destroyedWhileServerChecksPayment() throws Exception {
		createAndLogin("buyer36", "pass3636", null);
		ActivityController<TradeActivity> trade = Robolectric.buildActivity(TradeActivity.class, new Intent().putExtra("price", "30")).setup();
		new TradeCallback(trade.get()).onTradeSucceed("order");
		trade.pause().stop().destroy();
		Thread.sleep(1000);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotBought();
	}

	/** 激活码：空的在请求前拒绝；服务器总是拒绝，显示其提示，不算购买 */
	@Test
	public void licenceCodeIsRefused() throws Exception {
		createAndLogin("buyer33", "pass3333", null);
		ProductActivity product = openProduct();
		click(product, R.id.license_unlock);
		LicenseActivity license = next(product, LicenseActivity.class);
		assertEquals("buyer33", text(license, R.id.account_name));
		click(license, R.id.license_unlock);
		assertEquals(license.getString(R.string.trade_license_tip), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(license, R.id.license, "KJ-2024-0001");
		click(license, R.id.license_unlock);
		assertEquals("激活码无效或已被使用", waitToast());
		assertFalse(license.isFinishing());
		assertNotBought();
	}

	/** 设置“激活软件”：未购买的账号向服务器重查，未购买 → 产品页 */
	@Test
	public void recheckFromSettingsStaysUnpaid() throws Exception {
		createAndLogin("buyer34", "pass3434", null);
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.setting_active_software);
		waitFor("recheck", () -> setting.updateTask == null);
		ShadowActivity.IntentForResult next = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(ProductActivity.class.getName(), next.intent.getComponent().getClassName());
		assertNotBought();
	}

	/** 试用提示框（BaseActivity.showLoginTip，发音超限和快速查词用它）：购买 → 产品页，立即登录 → 登录页，快速查词 → 打开应用 */
	@Test
	public void trialDialogsLeadToLoginOrProduct() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		home.refreshAccountState();
		home.showLoginTip(2);
		assertEquals(home.getString(R.string.play_sound_nobuy), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(27, login.requestCode);
		home.showLoginTip(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
		next(home, ProductActivity.class);

		home.isBindPhoneFlag = true;
		home.showLoginTip(3);
		Dialog quick = ShadowDialog.getLatestDialog();
		quick.findViewById(R.id.cancelBtn).performClick();
		assertEquals(27, shadowOf(home).getNextStartedActivityForResult().requestCode);
		home.showLoginTip(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(QuickSearchActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertNotBought();
	}

	/** 测试自己在服务器上标记账号已购买：登录后算购买，“激活软件”直接进账号管理（已购买的权限），产品页提示已购买 */
	@Test
	public void accountMarkedBoughtByTheTestOpensBoughtFeatures() throws Exception {
		String uid = PassportHost.createAccount("buyer35", "pass3535", null);
		PurchaseEndpoints.markBought(uid);
		login("buyer35", "pass3535");
		assertEquals(1, UserDao.getUserInfo().isBuy);
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.setting_active_software);
		AccountManagerActivity manager = next(setting, AccountManagerActivity.class);
		assertEquals(manager.getString(R.string.login_isbuyed), text(manager, R.id.buy_state));
		assertFalse(manager.findViewById(R.id.to_buy).isShown());
		assertEquals("正版用户：不限次数查词\n离线词库、拍照取词、学习计划", text(manager, R.id.authority_instrument));
		ProductActivity product = start(ProductActivity.class, null);
		waitFor("bought tip", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.trade_result) != null);
		assertEquals(product.getString(R.string.trade_license_active_fail2),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.trade_result)).getText().toString());
	}

	private static ProductActivity openProduct() throws InterruptedException {
		AccountManagerActivity manager = start(AccountManagerActivity.class, null);
		click(manager, R.id.to_buy);
		ProductActivity product = next(manager, ProductActivity.class);
		waitFor("price info", () -> product.findViewById(R.id.productWebView).isShown()
				&& product.findViewById(R.id.bug_unlock).isShown());
		return product;
	}

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_text)).getText().toString();
	}

	/** 本机没有账号购买、也没有订单 */
	private static void assertNotBought() {
		assertEquals(0, UserDao.getUserInfo() == null ? 0 : UserDao.getUserInfo().isBuy);
		assertEquals("", UserDao.getOrderId());
	}
}
