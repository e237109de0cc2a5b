/*
 * Runs the payment gateway page in a WebView and hands over once it ends. Each finished page URL
 * is checked. The first one that looks like a ticket, cancel, error or status page has its URL and
 * the two order ids from the intent stored in SessionStore. TicketPrintActivity then starts as a
 * fresh task and this screen closes.
 */
package com.galnofen.chiragtravelsco.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;

import java.util.Locale;

/**
 * Shows the payment gateway's page (RedirectURL from PaymentSelectionActivity). When the gateway
 * ends on a ticket, cancel or error page, that page and the order ids are stored and
 * TicketPrintActivity takes over; it tells a ticket from a failed payment.
 */
public class PayCCAvenueActivity extends BaseActivity {

	/**
	 * Set on the first matching page, so later page loads that also end on a matching URL neither
	 * store anything nor start the ticket screen again.
	 */
	private boolean handedOver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_ccavenue);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "PayCCAvenueActivity"));
		ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(R.string.payment_title);

		final String orderNo = getIntent().getStringExtra("EcommerceOrderId");
		final String orderHash = getIntent().getStringExtra("ORDER_ID");
		WebView webView = (WebView) findViewById(R.id.wv_payment);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Locale.ROOT keeps the lowercasing independent of the device language, so
				// "TICKET" always matches "ticket".
				String page = url.toLowerCase(Locale.ROOT);
				if (handedOver || !(page.contains("ticket") || page.contains("cancel")
						|| page.contains("error.aspx") || page.contains("transtatus.aspx")))
					return;
				handedOver = true;
				SessionStore sessionStore = new SessionStore(PayCCAvenueActivity.this);
				sessionStore.setTicketPrint(url);
				sessionStore.saveBookingStatus(false, orderNo, orderHash, "");
				Intent intent = new Intent(PayCCAvenueActivity.this, TicketPrintActivity.class);
				// Clearing the task drops the payment page and every screen before it, so back
				// from the ticket screen cannot return into the gateway.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		webView.loadUrl(getIntent().getStringExtra("RedirectURL"));
	}
}
