/*
 * Robolectric tests drive the order screens against the test service that TestEnv starts. Each
 * test first builds orders through the command API with order() or orders(), and may move them on
 * with pay() and finish(). It then opens a screen and checks both what it shows and what the
 * server records, read back with info(). setUp makes every test run as a newly registered user,
 * keeps paid orders waiting for service and makes PayTask report unpaid until a test flips it. The
 * list helpers read the PullDownView's adapter, whose last row is the "more" footer.
 */
package com.rennenex.ngj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rennenex.ngj.R;
import com.rennenex.ngj.TestEnv;
import com.rennenex.ngj.cmd.CmdE_ApplyMyservice;
import com.rennenex.ngj.cmd.CmdE_ConfirmMyserviceing;
import com.rennenex.ngj.cmd.CmdE_GetMyservicelist;
import com.rennenex.ngj.cmd.CmdF_FinishOrder;
import com.rennenex.ngj.cmd.CmdF_GetOrderInfo;
import com.rennenex.ngj.cmd.resp.CmdRespE_ConfirmMyserviceing;
import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderinfo;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.sdk.uiutils.PullDownView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Paying, the success page, my orders, the order detail, and what each order status allows. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * The Robolectric application, used to build intents and to read which activities were
	 * started.
	 */
	private Application app;
	/**
	 * Phone number of the user created in setUp; screens are expected to show it as the contact's
	 * phone.
	 */
	private String mobile;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestEnv.startService();
		// With no answer delay, orders() can confirm shop 8 straight after the application is
		// listed.
		TestEnv.server().setAnswerDelayMs(0);
		// Ten minutes of service delay keeps a paid order at status 1 (待服务) for the whole test;
		// tests that need 待确认 set it to 0 first.
		TestEnv.server().setServiceDelayMs(600_000);
		// Auto-confirmation after 86400 seconds, one day, far longer than any test runs.
		TestEnv.server().setAutoConfirmSec(86400);
		// Payment starts unpaid so the first tap on the pay button fails unless a test says
		// otherwise.
		PayTask.setPaidForTest(false);
		mobile = TestEnv.newUser(TestEnv.start(new Intent(app, LoginActivity.class))); // a new user: each test sees only its own orders
	}

	@After
	public void tearDown() {
		// Reset even when a test fails midway, so the next test does not inherit a paid PayTask.
		PayTask.setPaidForTest(false);
	}

	@Test
	public void payOrderThenSuccessPage() {
		long id = order();
		OrderPayActivity pay = TestEnv.start(intent(OrderPayActivity.class, id));
		// tvFinalFee is filled only once the order has loaded, so an empty fee means the page is
		// still waiting.
		TestEnv.waitFor("order shown", () -> text(pay, R.id.tvFinalFee).length() > 0);
		assertTrue(TestEnv.screen(pay), TestEnv.screen(pay).contains("[浦东开锁]"));
		assertEquals("30", text(pay, R.id.tvTotalFee));
		// The WeChat option only shows a toast and starts nothing.
		pay.findViewById(R.id.layPayTypeWechat).performClick();
		assertEquals("微信支付，敬请期待⋯⋯", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.layPayTypeTaobao).performClick(); // the Alipay stand-in answers unpaid
		TestEnv.waitFor("unpaid", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed payment leaves the order at status 0 and keeps the pay page open for another
		// try.
		assertEquals(0, info(id).orderinfo.orderstatus);
		assertFalse(pay.isFinishing());

		PayTask.setPaidForTest(true);
		pay.findViewById(R.id.layPayTypeTaobao).performClick();
		// TestEnv.next waits until the app starts that screen; finishing the pay page and the
		// success toast follow from the same tap.
		OrderSuccessActivity done = TestEnv.next(OrderSuccessActivity.class);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// The server now records status 1 (paid, awaiting service).
		assertEquals(1, info(id).orderinfo.orderstatus);

		TestEnv.waitFor("order shown", () -> text(done, R.id.tvServiceNum).length() > 0);
		// The service request id behind the order, which the success page shows as the service
		// number.
		long ms = info(id).myserviceinfo.myserviceid;
		assertEquals("浦东开锁", text(done, R.id.tvShopName));
		assertEquals("李先生", text(done, R.id.tvContacter));
		assertEquals(mobile, text(done, R.id.tvPhone));
		// The regex puts a hyphen after every full group of four digits that has another digit
		// after it: 123456789 becomes 1234-5678-9.
		assertEquals(String.valueOf(ms).replaceAll("(\\d{4})(?=\\d)", "$1-"), text(done, R.id.tvServiceNum));
		done.findViewById(R.id.imgCallBtn).performClick();
		// The call button asks first in a dialog; only its positive button dials.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.positiveButton).performClick();
		// Dialling is checked as an ACTION_DIAL intent carrying a fixed number, not the user's own
		// mobile.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000008", call.getDataString());
	}

	@Test
	public void myOrdersByTabPagedWithRowButtons() {
		TestEnv.server().setServiceDelayMs(0); // paid orders reach "awaiting confirmation" on the next read
		// 21 orders fill the first page of 20 and leave one for the second page.
		long[] o = orders(21);
		Arrays.sort(o); // the list shows the newest first
		// After the ascending sort o[20] is the newest and appears as row 0, o[19] as row 1 and so
		// on; o[16] stays unpaid and is row 4.
		long done = o[17], confirm = o[18], paid = o[19], unpaid = o[20];
		// With service delay 0 these two paid orders read as 待确认; finishing done then moves it on
		// to 待评价.
		pay(done);
		pay(confirm);
		assertEquals(0, finish(done).respcode);
		// The delay goes back up so paid stays at 待服务 (status 1).
		TestEnv.server().setServiceDelayMs(600_000);
		pay(paid);

		OrderListActivity list = TestEnv.start(new Intent(app, OrderListActivity.class));
		// rows() is -1 until the list replaces its loading view, then counts rows without the
		// footer.
		TestEnv.waitFor("first page", () -> rows(list) == 20);
		// Each pair is the status label of rows 0 to 4 and the text of the row button, null
		// meaning the button is hidden.
		String[][] want = {{"待付款", "立即付款"}, {"待服务", null}, {"待确认", "确认服务"}, {"待评价", "评价服务"}, {"待付款", "立即付款"}};
		for (int i = 0; i < want.length; i++) {
			View row = row(list, i);
			assertEquals(want[i][0], ((TextView) row.findViewById(R.id.tvServiceStatus)).getText().toString());
			// The button is visible exactly when a button text is expected.
			assertEquals(want[i][1] != null, row.findViewById(R.id.layBtnFunction).getVisibility() == View.VISIBLE);
			if (want[i][1] != null) assertEquals(want[i][1], ((TextView) row.findViewById(R.id.tvBtnListFunction)).getText().toString());
		}
		row(list, 20).performClick(); // the "more" footer
		TestEnv.waitFor("second page", () -> rows(list) == 21);

		// Tabs 1 to 3 each hold one order (待付款 excluded), while tab 0 reloads all orders and shows
		// 20 again.
		int[] tabs = {R.id.widgetUnderLineButton1, R.id.widgetUnderLineButton2, R.id.widgetUnderLineButton3, R.id.widgetUnderLineButton0};
		for (int i = 0; i < tabs.length; i++) {
			int n = i < 3 ? 1 : 20;
			list.findViewById(tabs[i]).findViewById(R.id.txtForButton).performClick();
			TestEnv.waitFor("tab " + i, () -> rows(list) == n);
			if (i < 3) { // the tab's own further page (none), not the 全部 tab's
				more(list);
				assertEquals(1, rows(list));
			}
		}

		// Row 0 is unpaid, so its button opens the pay page for that order.
		row(list, 0).findViewById(R.id.layBtnFunction).performClick();
		assertEquals(unpaid, TestEnv.next(OrderPayActivity.class).getIntent().getLongExtra("orderid", 0));
		// Row 3 is done, so its button opens the comment page.
		row(list, 3).findViewById(R.id.layBtnFunction).performClick();
		assertEquals(done, TestEnv.next(OrderCommentActivity.class).getIntent().getLongExtra("orderid", 0));
		// Row 2 awaits confirmation; its button confirms in place, with no new screen.
		row(list, 2).findViewById(R.id.layBtnFunction).performClick();
		TestEnv.waitFor("confirmed", () -> "订单确认成功".equals(ShadowToast.getTextOfLatestToast()));
		// Status 4 is what the detail tests also read for 待评价.
		assertEquals(4, info(confirm).orderinfo.orderstatus);
		TestEnv.waitFor("list refreshed", () -> rows(list) == 20
			&& "待评价".equals(((TextView) row(list, 2).findViewById(R.id.tvServiceStatus)).getText().toString()));
		pay(o[0]); // the order on page 2 moves on: page 2 shows it as the server has it now
		more(list);
		// Row 20, the only row of page 2, is o[0], now shown as paid.
		assertEquals("待服务", ((TextView) row(list, 20).findViewById(R.id.tvServiceStatus)).getText().toString());
	}

	@Test
	public void orderDetailAndCancel() {
		long id = order();
		OrderDetailActivity d = detail(id, "待付款");
		// The order id is shown without grouping, unlike the service and code numbers.
		assertEquals(String.valueOf(id), text(d, R.id.tvOrderId));
		String screen = TestEnv.screen(d);
		// TestEnv.screen wraps each visible text in brackets, so "[30]" matches only a whole label
		// of 30 and not part of a longer number.
		for (String s : new String[] {"[浦东开锁]", "[修锁]", "[李先生]", "[" + mobile + "]", "[浦东新区世纪大道100号]", "[30]", "[0]", "[马上付款]"})
			assertTrue(s + " in " + screen, screen.contains(s));
		// An unpaid order has no service code, so the QR panel stays hidden.
		assertEquals(View.GONE, d.findViewById(R.id.layQrcodeInfo).getVisibility());
		TextView right = d.findViewById(R.id.txtBtnRight);
		assertEquals("取消订单", right.getText().toString());
		right.performClick();
		// The status label changes only after the server answers, so the test waits for it.
		TestEnv.waitFor("cancelled", () -> "已取消".equals(text(d, R.id.tvOrderStatus)));
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.layCancelReason).getVisibility());
		assertEquals("用户取消订单", text(d, R.id.tvCancelReason));
		// Once cancelled, the right button is hidden but keeps its place (INVISIBLE), while the
		// bottom bar is removed (GONE).
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.widgetBottomBtnView).getVisibility());
		// Status 9 is the server's code for a cancelled order.
		assertEquals(9, info(id).orderinfo.orderstatus);
	}

	@Test
	public void confirmService() {
		// Zero service delay moves the paid order straight to 待确认.
		TestEnv.server().setServiceDelayMs(0);
		long id = order();
		pay(id);
		OrderDetailActivity d = detail(id, "待确认");
		assertEquals(View.VISIBLE, d.findViewById(R.id.layAutoConfirm).getVisibility());
		assertEquals("服务确认", text(d, R.id.txtWidgetBottomBtn));
		// The bottom button confirms the service here; once the status is 待评价 the same button
		// changes to 服务评价.
		d.findViewById(R.id.layWidgetBottomBtn).performClick();
		TestEnv.waitFor("confirmed", () -> "待评价".equals(text(d, R.id.tvOrderStatus)));
		assertEquals("成功确认服务", ShadowToast.getTextOfLatestToast());
		assertEquals("服务评价", text(d, R.id.txtWidgetBottomBtn));
		assertEquals(4, info(id).orderinfo.orderstatus);
	}

	@Test
	public void commentDoneOrder() {
		TestEnv.server().setServiceDelayMs(0);
		long id = order();
		pay(id);
		// finish() moves the order to 待评价 on the server, as the shop side would.
		assertEquals(0, finish(id).respcode);
		OrderDetailActivity d = detail(id, "待评价");
		d.findViewById(R.id.layWidgetBottomBtn).performClick();
		OrderCommentActivity c = TestEnv.next(OrderCommentActivity.class);
		View submit = c.findViewById(R.id.layWidgetBottomBtn);
		EditText text = c.findViewById(R.id.etCommentText);
		text.setText("师傅很准时，锁修好了");
		submit.performClick();
		// The star rating is checked before the text, so with text but no stars the star message
		// comes first.
		assertEquals("请选择评价的星级", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.imgMyCommentBtnStar4).performClick();
		// With a star set and the text cleared, the content check is the one that fails.
		text.setText("");
		submit.performClick();
		assertEquals("请输入评价的内容", ShadowToast.getTextOfLatestToast());
		text.setText("师傅很准时，锁修好了");
		submit.performClick();
		TestEnv.waitFor("sent", c::isFinishing);
		assertEquals("评价提交成功", ShadowToast.getTextOfLatestToast());
		// Robolectric does not route results between activities, so the comment page's result is
		// handed to the detail page by hand.
		shadowOf(d).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		TestEnv.waitFor("detail refreshed", () -> "已完成".equals(text(d, R.id.tvOrderStatus)));
		assertEquals("师傅很准时，锁修好了", text(d, R.id.tvEvaluateService));
		assertEquals(View.GONE, d.findViewById(R.id.widgetBottomBtnView).getVisibility());

		CmdRespMetadata_shopinfo info = new CmdRespMetadata_shopinfo(); // as the shop list hands it on
		info.shopid = 8;
		ShopDetailActivity shop = TestEnv.start(new Intent(app, ShopDetailActivity.class).putExtra("shopid", 8L).putExtra("shopinfo", info));
		// Rows 0 and 1 are the shop's header and figures; comments start at row 2, newest first.
		TestEnv.waitFor("shop's comments", () -> rows(shop) > 2);
		assertEquals("师傅很准时，锁修好了", ((TextView) row(shop, 2).findViewById(R.id.tvShopDetailCommentContent)).getText().toString());
	}

	@Test
	public void askForRefund() {
		long id = order();
		pay(id);
		OrderDetailActivity d = detail(id, "待服务");
		TextView right = d.findViewById(R.id.txtBtnRight);
		assertEquals("申请退款", right.getText().toString());
		right.performClick();
		OrderRefundActivity r = TestEnv.next(OrderRefundActivity.class);
		assertEquals("30", text(r, R.id.tvRefundFee));
		View submit = r.findViewById(R.id.layWidgetBottomBtn);
		((EditText) r.findViewById(R.id.etOtherReason)).setText("临时有事");
		submit.performClick();
		assertEquals("请先选择退款原因", ShadowToast.getTextOfLatestToast());
		((ViewGroup) r.findViewById(R.id.layForCheckBoxs)).getChildAt(1).findViewById(R.id.layWidgetCheckBoxRow).performClick();
		submit.performClick();
		TestEnv.waitFor("sent", r::isFinishing);
		assertEquals("退款申请提交成功", ShadowToast.getTextOfLatestToast());
		shadowOf(d).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		TestEnv.waitFor("detail refreshed", () -> "退款中".equals(text(d, R.id.tvOrderStatus)));
		assertEquals(View.INVISIBLE, right.getVisibility());
		// A refund request sets refundflag to 1 on the server; the status label reads 退款中.
		assertEquals(1, info(id).orderinfo.refundflag);
	}

	@Test
	public void qrCodeOfPaidOrder() throws Exception {
		long id = order();
		pay(id);
		OrderDetailActivity d = detail(id, "待服务");
		// svrcodeid is the number shown as the service code and encoded in the QR image.
		String code = String.valueOf(info(id).orderinfo.svrcodeid);
		assertEquals(code.replaceAll("(\\d{4})(?=\\d)", "$1-"), text(d, R.id.tvServiceCode));
		d.findViewById(R.id.layQrcodeInfo).performClick();
		QrCodeActivity qr = TestEnv.next(QrCodeActivity.class);
		// The QR page groups the same digits with spaces instead of hyphens: 123456789 becomes
		// 1234 5678 9.
		assertEquals(code.replaceAll("(\\d{4})(?=\\d)", "$1 "), text(qr, R.id.tvForQrCode));
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgForQR)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The bitmap's pixels are decoded with ZXing, so the test checks the image really encodes
		// the code and not just that an image is shown.
		assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
	}

	private long uid() {
		// The id of the user logged in through the service binder, which every command sends.
		return TestEnv.binder().getUserInfo().userid;
	}

	/** An unpaid repair order (30 yuan) at shop 8 in Shanghai, so the Guangzhou shops other tests count
	 * keep their figures; made as the app makes one: apply, then confirm the shop that answered. */
	private long order() {
		return orders(1)[0];
	}

	/** n such orders, up to three (the most open requests a user may have) on their way at once. */
	private long[] orders(int n) {
		// Orders are made in batches of three: post the applications, wait, list the open requests
		// and confirm each at shop 8.
		long[] ids = new long[n];
		for (int i = 0; i < n; i += 3) {
			List<BooleanSupplier> sent = new ArrayList<>();
			for (int j = i; j < Math.min(n, i + 3); j++) {
				CmdE_ApplyMyservice a = new CmdE_ApplyMyservice();
				sent.add(TestEnv.post(a, new CmdResp_Common(), h -> a.makeCmdRequestMessage(h, "", "", uid(), 1, null, null, null, "jpg", 0,
					"李先生", mobile, "浦东新区世纪大道100号", "3101", 31.2304, 121.5205, 8)));
			}
			// post returns a flag that turns true once the reply has arrived; the batch waits for
			// all of them.
			TestEnv.waitFor("applied", () -> sent.stream().allMatch(BooleanSupplier::getAsBoolean));
			CmdE_GetMyservicelist l = new CmdE_GetMyservicelist();
			List<CmdRespMetadata_myserviceinfo> open = TestEnv.send(l, new CmdRespE_GetMyservicelist(), h -> l.makeCmdRequestMessage(h, "", "", uid(), 0)).myservicelist;
			// Confirmed requests of earlier batches are no longer open, so the list must hold
			// exactly this batch.
			assertEquals(sent.size(), open.size());
			sent.clear();
			List<CmdRespE_ConfirmMyserviceing> got = new ArrayList<>();
			for (CmdRespMetadata_myserviceinfo ms : open) {
				CmdE_ConfirmMyserviceing c = new CmdE_ConfirmMyserviceing();
				// A fresh response object is added before posting so each confirmation fills its
				// own entry in got.
				got.add(new CmdRespE_ConfirmMyserviceing());
				sent.add(TestEnv.post(c, got.get(got.size() - 1), h -> c.makeCmdRequestMessage(h, "", "", uid(), 8, ms.myserviceid, null)));
			}
			TestEnv.waitFor("confirmed", () -> sent.stream().allMatch(BooleanSupplier::getAsBoolean));
			for (int j = 0; j < got.size(); j++) {
				assertEquals(0, got.get(j).respcode);
				// The ids follow the order of the open list, not of posting, which is why callers
				// sort them before relying on their order.
				ids[i + j] = got.get(j).orderid;
			}
		}
		return ids;
	}

	/** Pays on the pay page with the Alipay stand-in set to paid. */
	private void pay(long id) {
		// Set just for this payment and reset after the success page opens, so later taps in the
		// test fail again.
		PayTask.setPaidForTest(true);
		OrderPayActivity pay = TestEnv.start(intent(OrderPayActivity.class, id));
		TestEnv.waitFor("order shown", () -> text(pay, R.id.tvFinalFee).length() > 0);
		pay.findViewById(R.id.layPayTypeTaobao).performClick();
		TestEnv.next(OrderSuccessActivity.class);
		PayTask.setPaidForTest(false);
	}

	private CmdRespF_GetOrderinfo info(long id) {
		CmdF_GetOrderInfo c = new CmdF_GetOrderInfo();
		// Reads the order as the server holds it now, independent of any screen.
		return TestEnv.send(c, new CmdRespF_GetOrderinfo(), h -> c.makeCmdRequestMessage(h, "", "", uid(), id));
	}

	private CmdResp_Common finish(long id) {
		CmdF_FinishOrder c = new CmdF_FinishOrder();
		// Finishes the order on the server; tests expect respcode 0 and the order then reads 待评价.
		return TestEnv.send(c, new CmdResp_Common(), h -> c.makeCmdRequestMessage(h, "", "", uid(), id));
	}

	/** The order's detail page, loaded, showing the given status. */
	private OrderDetailActivity detail(long id, String status) {
		OrderDetailActivity d = TestEnv.start(intent(OrderDetailActivity.class, id));
		// The scroll view becomes visible only after the detail has loaded.
		TestEnv.waitFor("detail " + status, () -> d.findViewById(R.id.mySV).getVisibility() == View.VISIBLE);
		assertEquals(status, text(d, R.id.tvOrderStatus));
		return d;
	}

	/** The page's list of rows, or null while its loading view stands in for it. */
	private static ListView list(Activity a) {
		PullDownView v = a.findViewById(R.id.mPullDownView);
		// The PullDownView is absent while the loading view is shown, so null means still loading.
		return v == null ? null : v.getListView();
	}

	/** Rows in the page's list (its adapter also counts the "more" footer); -1 while loading. */
	private static int rows(Activity a) {
		// Subtracting one drops the footer; -1 stands for still loading.
		return list(a) == null ? -1 : list(a).getAdapter().getCount() - 1;
	}

	/** Taps the list's "more" footer and waits until that page is in. */
	private static void more(Activity a) {
		// The footer sits at the index equal to the number of rows.
		row(a, rows(a)).performClick();
		TestEnv.waitFor("the next page", () -> {
			try {
				// PullDownView exposes no loading state, so its private mIsLoadingMore flag is
				// read by reflection; the wait ends when it is false.
				Field f = PullDownView.class.getDeclaredField("mIsLoadingMore");
				f.setAccessible(true);
				return !f.getBoolean(a.findViewById(R.id.mPullDownView));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Row i of the list, bound as the list would show it. */
	private static View row(Activity a, int i) {
		// A null convertView makes the adapter build and bind a new row view.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private Intent intent(Class<? extends Activity> cls, long id) {
		// Every order screen reads the order from the long extra orderid.
		return new Intent(app, cls).putExtra("orderid", id);
	}

	private static String text(Activity a, int id) {
		// Only for views that are TextViews; any other view makes the cast throw.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
