/*
 * Runs the phone verification step of registration, using the name, phone, email, gender and
 * password handed over in the launching intent's extras. The user types the code they received and
 * submits it, or solves a locally generated captcha to ask the server to send the code again. Each
 * request goes to the SOAP service through ServerCallTask. Its result is parsed into the shared
 * status and message fields, which handleResponse then reads to choose a dialog. It can also move
 * to the login, registration, journey selection or internet error screens.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;

import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VerificationActivity extends BaseActivity {

	private int userId;
	/**
	 * Filled from the "Verification" element of a registration reply; handleResponse shows the
	 * server message only when this is zero or below.
	 */
	private int verificationStatus;
	private int verifyCodeStatus;

	private String regName;
	private String regPhone;
	private String regEmail;
	private String regGender;
	private String regPassword;
	/**
	 * Set by parseRegistrationResponse; the resend handler resets it to "" first so a reply
	 * without a StatusMessage shows an empty message rather than an old one.
	 */
	private String registrationMessage;
	private String verificationMessage;
	/**
	 * Both halves come from regPhone in onCreate and are used only to build the displayed number.
	 */
	private String phonePrefix;
	private String phoneSuffix;
	private TextView tvSms;
	private TextView tvMobileNumber;
	private TextView tvCaptcha;
	private EditText etVerificationCode;
	private EditText etCaptcha;
	private Button btnResend;
	private Button btnShowCaptcha;
	private Button btnChangeMobile;
	private Button btnSubmit;
	private LinearLayout llCaptcha;
	/**
	 * Shared by the resend and submit flows; each new request replaces it, and handleResponse
	 * dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;
	private Bundle extras;
	private TextView tvChangeMobile;
	private Dialog exitDialog;

	// Service Reference
	private SoapRequests requestBuilder = new SoapRequests();
	private ApiClient apiClient = new ApiClient();
	private String logTag = "Verification Activity";

	/*
	 * Method will parse verify verification code response
	 */
	public void parseVerifyResponse(String result, String tagName) {
		Document doc = apiClient.parseXml(result);
		// getElementsByTagName matches every descendant with this name in document order, so each
		// matched element overwrites both fields and the last match wins.
		NodeList nl = doc.getElementsByTagName(tagName);

		if (nl.getLength() > 0) {
			for (int nItem = 0; nItem <= nl.getLength(); nItem++) {

				Element e = (Element) nl.item(nItem);
				if (e != null) {
					try {
						// If StatusMessage is absent, the exception is swallowed and the message
						// keeps the value set before the request.
						verificationMessage = e
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
					} catch (Exception ignore) {
					}
					try {
						// The "Status" value lands in verifyCodeStatus, which handleResponse
						// reads after verification. A missing or non-numeric value keeps the 0 set
						// before the call, and 0 is handled as not verified.
						verifyCodeStatus = Integer
								.parseInt(e.getElementsByTagName(
										"Status").item(0).getTextContent());
					} catch (Exception ignore) {
					}
				}
			}
		}
	}

	/*
	 * Method will parse registration response
	 */
	public void parseRegistrationResponse(String result, String tagName) {
		// Reads the same StatusMessage as the verify parser, but takes its integer from the
		// "Verification" element and stores it in verificationStatus.
		Document doc = apiClient.parseXml(result);
		NodeList nl = doc.getElementsByTagName(tagName);

		if (nl.getLength() > 0) {
			for (int nItem = 0; nItem <= nl.getLength(); nItem++) {

				Element e = (Element) nl.item(nItem);
				if (e != null) {
					try {
						registrationMessage = e
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
					} catch (Exception ignore) {
					}
					try {
						// A missing or non-numeric value leaves the 0 set by the resend handler,
						// which handleResponse treats as a failure and answers by showing
						// registrationMessage.
						verificationStatus = Integer
								.parseInt(e.getElementsByTagName(
										"Verification").item(0)
										.getTextContent());
					} catch (Exception ignore) {
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		try {
			// Replaces the default back behaviour with a confirm dialog; the activity is left only
			// if the positive button is pressed.
			exitDialog = new Dialog(this);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setContentView(R.layout.exitdialog);
			// Not cancelable, so a touch outside or another back press cannot dismiss it; only the
			// two buttons close it.
			exitDialog.setCancelable(false);
			Button btnPositive = (Button) exitDialog
					.findViewById(R.id.btnPositive);
			Button btnNegative = (Button) exitDialog
					.findViewById(R.id.btnNegative);
			btnPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.cancel();
					// Confirming back navigates to SelectJourneyActivity and finishes this screen,
					// unlike the menu button's dialog, which ends the process.
					Intent intent = new Intent(VerificationActivity.this,
							SelectJourneyActivity.class);
					startActivity(intent);
					finish();

				}
			});

			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.cancel();
				}
			});
			exitDialog.show();

		} catch (Exception ignore) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);

		// Exception Handling adding
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				logTag));

		// getting reference of menubutton from BaseActivity and set its back
		// arrow icon
		ImageButton btnMenu = (ImageButton) findViewById(R.id.ib_menuButton);
		btnMenu.setImageResource(R.drawable.ic_action_back);

		tvSms = (TextView) findViewById(R.id.tv_sms);
		TextView tvTitle = (TextView) findViewById(R.id.txtTitle_Base);
		// The title TextView is looked up again below to set its text; both calls reach the same
		// view.
		tvTitle.setBackgroundColor(getResources().getColor(R.color.dateColor));
		etVerificationCode = (EditText) findViewById(R.id.et_VarificationCode);
		tvCaptcha = (TextView) findViewById(R.id.tv_captcha);
		etCaptcha = (EditText) findViewById(R.id.et_captcha);
		btnResend = (Button) findViewById(R.id.btn_Resend);
		btnShowCaptcha = (Button) findViewById(R.id.tv_click);
		tvMobileNumber = (TextView) findViewById(R.id.tv_mob_num);
		btnChangeMobile = (Button) findViewById(R.id.tv_click_mo);
		tvChangeMobile = (TextView) findViewById(R.id.tv_change_mobile);
		btnSubmit = (Button) findViewById(R.id.btn_Submit);
		llCaptcha = (LinearLayout) findViewById(R.id.et_ll_captcha);

		((TextView) findViewById(R.id.txtTitle_Base))
				.setText(R.string.UserVerification);
		// Without extras every reg field stays null, and those nulls are passed into the request
		// builders unchanged.
		extras = getIntent().getExtras();
		if (extras != null) {

			regName = extras.getString("REG_NAME");
			regPhone = extras.getString("REG_PHONE");
			regEmail = extras.getString("REG_EMAIL");
			regGender = extras.getString("REG_GENDER");
			regPassword = extras.getString("REG_PASSWORD");
			if (regPhone != null && regPhone.length() > 0) {
				// Splits after the fifth character for display, e.g. "1234567890" becomes "12345"
				// and "67890", shown as "+91 12345 67890".
				phonePrefix = regPhone.substring(0, 5);
				phoneSuffix = regPhone.substring(5);

				tvMobileNumber.setText("+91 " + phonePrefix + " " + phoneSuffix);
			}
		}

		tvSms.setText(getString(R.string.vrifymsg1) + getString(R.string.verifymsg));

		// Shows a new captcha that must be entered to resend the verification code
		btnShowCaptcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the screen into resend mode: the captcha, its input and the resend
				// button appear, and the change-mobile controls are hidden.
				tvCaptcha.setVisibility(View.VISIBLE);
				llCaptcha.setVisibility(View.VISIBLE);
				btnResend.setVisibility(View.VISIBLE);
				btnShowCaptcha.setVisibility(View.GONE);
				btnChangeMobile.setVisibility(View.GONE);
				tvChangeMobile.setVisibility(View.GONE);
				// 32 characters: the 23 letters other than i, l and o, plus the digits 1 to 9, so
				// a zero is never drawn.
				String CAPTCHA_CHARS = "abcdefghjkmnpqrstuvwxyz123456789";
				char[] ic = CAPTCHA_CHARS.toCharArray();
				StringBuilder sb = new StringBuilder();
				Random r = new Random();
				// Draws five characters uniformly, since r.nextInt(32) yields an index from 0 to
				// 31; that gives 32^5 possible captchas.
				for (int i = 0; i < 5; i++) {
					sb.append(ic[r.nextInt(ic.length)]);
				}
				tvCaptcha.setText(sb.toString());
			}
		});

		// Tapping the captcha runs the same steps as btnShowCaptcha, so it replaces the shown text
		// with a fresh random one.
		tvCaptcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvCaptcha.setVisibility(View.VISIBLE);
				llCaptcha.setVisibility(View.VISIBLE);
				btnResend.setVisibility(View.VISIBLE);
				btnShowCaptcha.setVisibility(View.GONE);
				btnChangeMobile.setVisibility(View.GONE);
				tvChangeMobile.setVisibility(View.GONE);
				String CAPTCHA_CHARS = "abcdefghjkmnpqrstuvwxyz123456789";
				char[] ic = CAPTCHA_CHARS.toCharArray();
				StringBuilder sb = new StringBuilder();
				Random r = new Random();
				for (int i = 0; i < 5; i++) {
					sb.append(ic[r.nextInt(ic.length)]);
				}
				tvCaptcha.setText(sb.toString());
			}
		});

		// Used to change the registered mobile number
		btnChangeMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VerificationActivity.this,
						RegistrationActivity.class);
				// NEW_TASK with CLEAR_TASK removes this activity and the whole task below it, so
				// back from registration cannot return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				try {

					// Slide to RegistrationActivity
					overridePendingTransition(R.anim.slide_left,
							R.anim.slide_right);

				} catch (Exception ignore) {

				}
			}
		});

		// Resend button click
		btnResend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The comparison is exact and case-sensitive: "ab3kq" typed as "AB3KQ" fails and
				// shows the ValidCaptchacode message.
				String strCaptchaText = tvCaptcha.getText().toString();
				String strCaptchaValue = etCaptcha.getText().toString();

				if (strCaptchaText.equals(strCaptchaValue)) {
					try {
						progressDialog = new ProgressDialog(
								VerificationActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.Sendinguserinfo));
						// This dialog can be cancelled by the user, unlike the submit one; the
						// task still runs and its result is still handled.
						progressDialog.setCancelable(true);
						progressDialog.show();
					} catch (Exception ignore) {

					}
					// Cleared before the request so that parseRegistrationResponse leaves known
					// defaults when the reply lacks these elements.
					verificationStatus = 0;
					registrationMessage = "";

					// Call SoapRequest XML
					new ServerCallTask("ApplicationRegistration").execute(
							new String[] {
									"ApplicationRegistration",
									requestBuilder.buildRegistrationRequest(userId,
											regEmail, regGender, regPhone, regName,
											regPassword, regPhone) });

					// The screen returns to its normal mode as soon as the task starts, without
					// waiting for the server's answer.
					btnChangeMobile.setVisibility(View.VISIBLE);
					tvChangeMobile.setVisibility(View.VISIBLE);
					btnShowCaptcha.setVisibility(View.VISIBLE);
					tvCaptcha.setVisibility(View.GONE);
					llCaptcha.setVisibility(View.GONE);
					btnResend.setVisibility(View.GONE);
				} else if (!strCaptchaText.equals(strCaptchaValue)
						|| strCaptchaValue.equals(null)) {
					DialogHelper.showMessage(VerificationActivity.this,getString(R.string.ValidCaptchacode));
				}

				// Runs on both branches, so the captcha input is emptied after every resend
				// attempt.
				etCaptcha.setText("");
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty or whitespace-only code is rejected here; the content is checked
				// by the server.
				if (etVerificationCode.getText().toString().trim().length() <= 0) {
					DialogHelper.showMessage(VerificationActivity.this,getString(R.string.VerificationCode));
				} else {
					// Reset before each request so that a reply without Status or StatusMessage is
					// treated as not verified.
					verificationMessage = "";
					verifyCodeStatus = 0;
					try {
						progressDialog = new ProgressDialog(
								VerificationActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.pdverify));
						// Non-cancelable, so the user waits until handleResponse dismisses it.
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception ignore) {

					}

					// Call SoapRequest XML
					new ServerCallTask("ApplicationVerifyVerificationCode")
							.execute(new String[] {
									"ApplicationVerifyVerificationCode",
									requestBuilder.buildVerifyCodeRequest(
											userId,
											regEmail,
											regPhone,
											etVerificationCode.getText()
													.toString().trim()) });
				}

			}
		});

		// Custom exit dialog
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Same layout as the back-press dialog, but the positive button finishes the
					// activity and then calls System.exit(0), ending the whole process.
					exitDialog = new Dialog(VerificationActivity.this);
					exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					exitDialog.setContentView(R.layout.exitdialog);
					exitDialog.setCancelable(false);
					Button btnPositive = (Button) exitDialog
							.findViewById(R.id.btnPositive);
					Button btnNegative = (Button) exitDialog
							.findViewById(R.id.btnNegative);
					btnPositive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							exitDialog.cancel();
							finish();
							System.exit(0);

						}
					});

					btnNegative.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							exitDialog.cancel();
						}
					});
					exitDialog.show();

				} catch (Exception ignore) {

				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * Class for fire service asynchronously
	 */
	public class ServerCallTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Chooses which branch of handleResponse processes the reply; callers pass the same name
		 * as the first execute parameter.
		 */
		String action = "";

		public ServerCallTask(String actionName) {
			this.action = actionName;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Callers pass one String[] to execute, and Java hands it over as the varargs array
			// itself, so the cast to String[] succeeds.
			return callService((String[]) params);
		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(Object result) {

			// AsyncTask calls this on the main thread, which is why handleResponse may change
			// views and show dialogs.
			handleResponse((String) result);
		}

		// Calls the service in the background
		protected String callService(String... params) {
			// params[0] is the SOAP action name and params[1] the request body from SoapRequests;
			// this runs on the background thread.
			return apiClient.postSoapRequest(params[0], params[1]);
		}

		// Handling the SOAP response
		@SuppressLint("InlinedApi")
		protected void handleResponse(String result) {
			// An empty reply is taken as a connection failure: the progress dialog is closed and
			// InternetErrorActivity is opened, while this activity stays on the stack.
			if (!result.equals("")) {
				if (action.equals("ApplicationVerifyVerificationCode")) {
					try {
						// Dismissed before the dialogs are built, inside try because the window
						// may already be gone.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception ignore) {

					}

					parseVerifyResponse(result,
							"ApplicationVerifyVerificationCode");
					AlertDialog.Builder builder = null;
					// Any non-zero Status counts as success: after OK the user goes to
					// LoginActivity, and zero only shows the message and stays here.
					if (verifyCodeStatus != 0) {

						builder = new AlertDialog.Builder(
								VerificationActivity.this);
						builder.setMessage(verificationMessage)
								.setTitle(getString(R.string.alert))
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												Intent intent = new Intent(
														VerificationActivity.this,
														LoginActivity.class);
												// The login screen starts in a new task with the old
												// one cleared, so back cannot return to the
												// verification screen.
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TASK);
												startActivity(intent);
												finish();
												try {

													overridePendingTransition(
															R.anim.slide_left,
															R.anim.slide_right);
												} catch (Exception ignore) {

												}
											}
										});
					} else {

						builder = new AlertDialog.Builder(
								VerificationActivity.this);
						builder.setMessage(verificationMessage)
								.setTitle(getString(R.string.alert))
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
					}
					AlertDialog alert = builder.create();
					alert.show();
				}
				if (action.equals("ApplicationRegistration")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception ignore) {

					}
					parseRegistrationResponse(result,
							"ApplicationRegistration");
					// A positive Verification value shows nothing; zero or less shows
					// registrationMessage in an alert that only closes itself.
					if (verificationStatus <= 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								VerificationActivity.this);
						builder.setMessage(registrationMessage)
								.setTitle(getString(R.string.Alert))
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			} else {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ignore) {

				}
				Intent intent = new Intent(VerificationActivity.this,
						InternetErrorActivity.class);

				startActivity(intent);

			}
		}
	}
}
