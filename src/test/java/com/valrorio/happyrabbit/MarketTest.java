/*
 * Walks the shop flow against the backend: product list, detail, order confirmation, payment tool
 * choice and the pay web page, then checks that once the backend marks the order paid the product
 * shows as bought. A second test builds PaymentActivity straight from a PayInfo and advances the
 * main looper clock to check that a tool must be chosen and that the 15-minute countdown expiring
 * offers a reorder. openMarket waits for the two backend products, and openProduct taps one and
 * hands back the detail screen through the base class's next.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrorio.happyrabbit.entities.PayInfo;
import com.valrorio.happyrabbit.ui.shopping.ConfirmOrderActivity;
import com.valrorio.happyrabbit.ui.shopping.MarketActivity;
import com.valrorio.happyrabbit.ui.shopping.PaymentActivity;
import com.valrorio.happyrabbit.ui.shopping.ProductDetailActivity;
import com.valrorio.happyrabbit.ui.shopping.XianFengPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MarketTest extends BackendTestBase {

    @Test
    public void buyingAProductGoesThroughOrderAndPaymentAndPaidShowsPurchased() throws Exception {
        signIn();
        ListView products = openMarket();
        assertEquals("企业管理精品课程", text(products.getChildAt(0), R.id.name_view));
        assertEquals("领导力提升训练营", text(products.getChildAt(1), R.id.name_view));
        // The purchased badge stays invisible until the product has a paid order.
        assertEquals(View.INVISIBLE, products.getChildAt(0).findViewById(R.id.badge_view).getVisibility());

        Activity detail = openProduct(products, 0);
        // The first product has two pictures in its pager and its price is shown with one decimal
        // and the 元 unit.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.product_pictures_view)).getAdapter().getCount());
        assertEquals("1980.0元", text(detail, R.id.price_view));
        Button buy = (Button) detail.findViewById(R.id.buy_now_button);
        assertTrue(buy.isEnabled());
        buy.performClick();
        Activity confirm = next(detail, ConfirmOrderActivity.class);
        View order = confirm.getWindow().getDecorView();
        assertEquals("企业管理精品课程", text(order, R.id.name_view));
        assertEquals("1年", text(order, R.id.valid_period_view));
        assertEquals("48课时", text(order, R.id.class_count_view));

        // The pay button places the order on the backend asynchronously, so the test waits until a
        // next activity has been started before reading it.
        confirm.findViewById(R.id.pay_button).performClick();
        final Activity from = confirm;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Activity payment = next(confirm, PaymentActivity.class);
        // The order just placed is the first in the backend's orders and starts unpaid; its number
        // is what the payment screen shows.
        JsonObject placed = backend.data().getAsJsonArray("orders").get(0).getAsJsonObject();
        String number = placed.get("orderNumber").getAsString();
        assertEquals(1, placed.get("productId").getAsInt());
        assertFalse(placed.get("paid").getAsBoolean());
        assertEquals(number, text(payment, R.id.order_number_view));
        // 15:00 until the first tick, which the setup may already have run.
        assertTrue(text(payment, R.id.count_down_view).matches("15:00|14:59"));

        // Runs pending main-thread work so the pay tool list has its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tools = (ListView) payment.findViewById(R.id.pay_tool_list_view);
        // The first tool leads to XianFengPayActivity once the pay button is pressed.
        tools.performItemClick(tools.getChildAt(0), 0, 0);
        payment.findViewById(R.id.pay_button).performClick();
        Activity pay = next(payment, XianFengPayActivity.class);
        WebView web = (WebView) pay.findViewById(R.id.web_view);
        String base = "http://127.0.0.1:" + backend.getPort();
        assertEquals(base + "/pay?orderNumber=" + number, shadowOf(web).getLastLoadedUrl());
        // Feeds the pay page's result redirect to the WebViewClient: the app returns to the
        // market, and the redirect alone leaves the order's paid flag false.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/notifyPayresult?payStatus=0&orderNumber=" + number);
        assertEquals(MarketActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertFalse(placed.get("paid").getAsBoolean());

        // The order is marked paid on the backend and the market reopened: only the first product
        // shows the badge, and its buy button is disabled with the purchased label.
        backend.markPaid(number);
        products = openMarket();
        assertEquals(View.VISIBLE, products.getChildAt(0).findViewById(R.id.badge_view).getVisibility());
        assertEquals(View.INVISIBLE, products.getChildAt(1).findViewById(R.id.badge_view).getVisibility());
        buy = (Button) openProduct(products, 0).findViewById(R.id.buy_now_button);
        assertFalse(buy.isEnabled());
        assertEquals("已购买", buy.getText().toString());
    }

    @Test
    public void payingNeedsAToolAndTheCountdownRunningOutOffersReorder() {
        signIn();
        // A PayInfo with order number, pay URL and price is built from JSON and passed as the
        // PAY_INFO extra.
        PayInfo info = new Gson().fromJson("{\"orderNumber\":\"202406010000000001\",\"payUrl\":\"http://127.0.0.1:"
                + backend.getPort() + "/pay?orderNumber=202406010000000001\",\"price\":1980.0}", PayInfo.class);
        Activity payment = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra(PaymentActivity.PAY_INFO, info)).setup().get();
        Button pay = (Button) payment.findViewById(R.id.pay_button);
        // Without a chosen tool the pay button only toasts and starts nothing.
        pay.performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());

        // At 14 minutes the countdown is still running; the extra minute reaches 15:00 total,
        // which hides the countdown, shows the reorder layout and disables paying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(View.GONE, payment.findViewById(R.id.re_order_layout).getVisibility());
        assertTrue(pay.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.re_order_layout).getVisibility());
        assertEquals(View.INVISIBLE, payment.findViewById(R.id.count_down_layout).getVisibility());
        assertFalse(pay.isEnabled());
    }

    /**
     * Builds a fresh MarketActivity and waits until both backend products are bound in its list.
     */
    private ListView openMarket() throws Exception {
        final ListView list = (ListView) Robolectric.buildActivity(MarketActivity.class).setup().get()
                .findViewById(R.id.product_list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        return list;
    }

    /**
     * The list's context is the MarketActivity, whose next started activity must be the product
     * detail.
     */
    private static Activity openProduct(ListView products, int position) {
        products.performItemClick(products.getChildAt(position), position, 0);
        return next((Activity) products.getContext(), ProductDetailActivity.class);
    }
}
