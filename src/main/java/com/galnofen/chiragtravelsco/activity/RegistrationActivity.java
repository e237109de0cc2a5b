/*
 * Runs the sign-up screen. onCreate wires the form, or sends an already logged-in session straight
 * to journey selection. The register button checks the name, phone, email and password fields in
 * turn, then posts a SOAP registration request through RegistrationTask on the thread pool. The
 * result comes back on the UI thread, where handleResult dismisses the progress dialog and calls
 * parseResponse, which fills the shared status and statusMessage fields. A status of 1 opens
 * verification with the entered details, any other status shows statusMessage, and an empty
 * response opens the internet error screen.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;
import com.galnofen.chiragtravelsco.util.NetworkChecker;

import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegistrationActivity extends BaseActivity {

	/**
	 * Passed to CrashHandler as the label for this screen.
	 */
	private String tag = "RegistrationActivity";

	private Button registerButton;
	private EditText nameField, phoneField, emailField, passwordField,
			confirmPasswordField;
	private TextView loginLink;
	// Exit confirmation dialog
	private Dialog exitDialog;
	// Progress dialog
	private ProgressDialog progressDialog;

	/**
	 * status and statusMessage are written by parseResponse and read by handleResult.
	 * statusMessage is cleared before each request but status is not, so status keeps its last
	 * parsed value when a response carries none.
	 */
	private String androidId, statusMessage;
	private int status;

	private ApiClient apiClient = new ApiClient();
	private SoapRequests requestBuilder = new SoapRequests();

	private CheckBox showPasswordCheckBox;
	private NetworkChecker networkChecker;

	// Gender selection
	private RadioGroup genderGroup;
	private RadioButton selectedGender;
	private String gender;
	/**
	 * Built with this at field initialisation, before onCreate has run.
	 */
	private SessionStore sessionManager = new SessionStore(this);
	/**
	 * True when assertions are off for this class, which is the usual case on Android; when true,
	 * the AssertionError check in onCreate is skipped.
	 */
	static final boolean assertionsDisabled;
	/**
	 * versionCode and versionName are static and are set in onCreate from the package info.
	 */
	public static int versionCode;
	public static String versionName;
	public String packageName;
	public String randomId;
	/**
	 * Stays 0 in this class and is sent as the first argument of the registration request.
	 */
	private int userId = 0;

	static {
		assertionsDisabled = !RegistrationActivity.class.desiredAssertionStatus();
	}

	/**
	 * Parses the XML reply, finds every element named after method, and reads the text of the
	 * first StatusMessage and Status child of each. A later match overwrites an earlier one. A
	 * missing child or a non-numeric Status is swallowed by its catch, which leaves the previous
	 * field value in place.
	 */
	public void parseResponse(String response, String method) {
		Document doc = apiClient.parseXml(response);
		String str_status = null;
		NodeList nlTableDetails = doc.getElementsByTagName(method);
		if (nlTableDetails.getLength() > 0) {
			// The loop runs up to and including getLength, where item returns null, so the null
			// check below skips that last index.
			for (int i = 0; i <= nlTableDetails.getLength(); i++) {
				Element e1 = (Element) nlTableDetails.item(i);
				if (e1 != null) {
					try {
						statusMessage = e1.getElementsByTagName("StatusMessage")
								.item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						str_status = e1.getElementsByTagName("Status").item(0)
								.getTextContent();
						// For example, "1" gives status 1, while "OK" throws and is ignored.
						status = Integer.parseInt(str_status);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Replaces the default back action with a confirmation dialog that can't be dismissed by
	 * touching outside it; the negative button only closes it.
	 */
	@Override
	public void onBackPressed() {
		this.exitDialog = new Dialog(this);
		this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.exitDialog.setContentView(R.layout.exitdialog);
		this.exitDialog.setCancelable(false);

		((Button) this.exitDialog
				.findViewById(R.id.btnNegative))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						RegistrationActivity.this.exitDialog.cancel();
					}
				});
		((Button) this.exitDialog
				.findViewById(R.id.btnPositive))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						RegistrationActivity.this.exitDialog.cancel();

						Intent intent = new Intent(
								RegistrationActivity.this,
								SelectJourneyActivity.class);
						// Clearing the task makes journey selection the only activity left in the
						// stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						RegistrationActivity.this.startActivity(intent);
						RegistrationActivity.this.finish();
						try {
							RegistrationActivity.this.overridePendingTransition(
									R.anim.slide_right, R.anim.slide_left);
						} catch (Exception e) {
						}
						// Ends the whole process right after the journey screen launch has been
						// requested.
						System.exit(0);
					}
				});
		this.exitDialog.show();	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		// Installs CrashHandler as the default uncaught-exception handler for every thread in the
		// process.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, tag));
		networkChecker = new NetworkChecker(this);

		TextView mTitleTextView = (TextView) findViewById(R.id.txtTitle_Base);
		ImageButton mNavButton = (ImageButton) findViewById(R.id.ib_menuButton);
		mNavButton.setImageResource(R.drawable.ic_action_back);

		mNavButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View view) {
				// The toolbar back arrow just finishes, without the confirmation that system back
				// asks for.
				RegistrationActivity.this.finish();
				try {
					RegistrationActivity.this.overridePendingTransition(
							R.anim.slide_right, R.anim.slide_left);
				} catch (Exception f) {

				}
			}
		});

		mTitleTextView.setText(R.string.userRegtitle);
		mTitleTextView.setBackgroundColor(getResources().getColor(
				R.color.dateColor));
		// ================Gender radio group=======
		genderGroup = (RadioGroup) findViewById(R.id.rg_gender);

		registerButton = (Button) findViewById(R.id.btn_Registration);
		nameField = (EditText) findViewById(R.id.txtName);
		phoneField = (EditText) findViewById(R.id.txtPhone);
		emailField = (EditText) findViewById(R.id.txtEmail);
		passwordField = (EditText) findViewById(R.id.rg_et_password);
		confirmPasswordField = (EditText) findViewById(R.id.rg_et_confirmpassword);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.Chk_ShowPassword);
		showPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Only passwordField is toggled; the confirm field keeps whatever masking
						// the layout gives it.
						if (!isChecked) {
							// mask password

							passwordField
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						} else {
							// show password
							passwordField
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						}
					}
				});

		loginLink = (TextView) findViewById(R.id.txt_login);

		androidId = Settings.Secure.getString(RegistrationActivity.this
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Copies the device id into the static SplashScreen.deviceId.
		SplashScreen.deviceId = androidId;

		PackageInfo pInfo;
		pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

		// versionName is null if the package lookup failed.
		versionName = pInfo != null ? pInfo.versionName : null;
		if (!assertionsDisabled && pInfo == null) {
			throw new AssertionError();
		} else {
			versionCode = pInfo.versionCode;
			packageName = getApplicationContext().getPackageName();
			// Builds a 10-character id, each character drawn from these 36 letters and digits,
			// giving something like "k3p0az9qlm".
			char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
			StringBuilder sb = new StringBuilder();
			Random random = new Random();
			for (int i = 0; i < 10; i++) {
				char c = chars[random.nextInt(chars.length)];
				sb.append(c);
			}
			randomId = sb.toString();
			// The login and register listeners are attached only when no session exists, so the
			// redirect path leaves them unset.
			if (sessionManager.isLoggedIn()) {
				// Already logged in: go to journey selection
				Intent intent = new Intent(getApplicationContext(),
						SelectJourneyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				try {
					overridePendingTransition(R.anim.slide_left,
							R.anim.slide_right);
				} catch (Exception f) {
				}
			} else {
				// Finishing returns to whichever activity opened this screen.
				loginLink.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// finish activity
						finish();
						try {
							RegistrationActivity.this.overridePendingTransition(
									R.anim.slide_left, R.anim.slide_right);
						} catch (Exception e) {
						}
					}
				});

				registerButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// get selected radio button from radioGroup
						int selectedId = genderGroup.getCheckedRadioButtonId();

						// find the radio button by returned id
						selectedGender = (RadioButton) findViewById(selectedId);

						// Gender is taken from the label text of the checked radio button.
						gender = selectedGender.getText().toString();
						// Checks run in this order: name, phone and email are non-blank after
						// trimming, then phone format, email format, password length, password
						// match and connectivity. The first failure shows its alert and stops.
						if (nameField.getText().toString().trim().length() > 0
								&& phoneField.getText().toString()
										.trim().length() > 0
								&& emailField.getText().toString().trim()
										.length() > 0) {
							// The whole untrimmed text must be exactly ten digits: "9876543210"
							// passes, while "+919876543210" or a trailing space fails.
							if (!phoneField.getText().toString().matches(
									"^[0-9]{10}$")) {
								DialogHelper
										.showAlert(RegistrationActivity.this,
												getResources()
														.getString(
																R.string.Tendegitphoneno));

							} else if (!emailField.getText().toString()
									.matches(
											"[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
								DialogHelper
										.showAlert(RegistrationActivity.this,
												getResources()
														.getString(
																R.string.validEmail));
							} else {
								// The length is counted without trimming, so "abc 12" counts as
								// six characters.
								if (passwordField.getText().toString().length() < 6) {
									DialogHelper
											.showAlert(RegistrationActivity.this,
													getResources()
															.getString(
																	R.string.sixCharPwd));

								} else {

									// The comparison uses the untrimmed text, while the extras
									// sent to verification carry the trimmed password.
									if (passwordField.getText().toString()
											.equals(confirmPasswordField.getText().toString())) {
										
										// When offline, only the no-internet dialog is shown and
										// no request is sent.
										if (networkChecker.isConnected()) {
											statusMessage = "";
											try {
												progressDialog = new ProgressDialog(
														RegistrationActivity.this);
												progressDialog
														.setIndeterminate(true);
												progressDialog
														.setMessage(getResources()
																.getString(
																		R.string.Sendinguserinfo));
												progressDialog
														.setCancelable(true);
												// The progress dialog is shown only while the
												// activity is not finishing; any failure while
												// building it is ignored.
												if (!isFinishing()) {
													progressDialog.show();
												}
											} catch (Exception e) {
											}
											// params[0] is the SOAP method name, and params[1] is
											// the request body built from userId, email, gender,
											// phone, name, password and the phone a second time.
											new RegistrationTask(
													"ApplicationRegistration")
													.executeOnExecutor(
															AsyncTask.THREAD_POOL_EXECUTOR,
															new String[] {
															"ApplicationRegistration",
															requestBuilder
																	.buildRegistrationRequest(
																			userId,
																			emailField
																					.getText()
																					.toString(),
																			gender,
																			phoneField
																					.getText()
																					.toString(),
																			nameField
																					.getText()
																					.toString(),
																			passwordField
																					.getText()
																					.toString(),
																			phoneField
																					.getText()
																					.toString()) });
										} else {
											AlertDialog.Builder nointernetbuilder = new AlertDialog.Builder(
													RegistrationActivity.this);
											nointernetbuilder
													.setMessage(
															getResources()
																	.getString(
																			R.string.nointernetconnection))
													.setTitle(
															getResources()
																	.getString(
																			R.string.alert))
													.setCancelable(false)
													.setPositiveButton(
															"OK",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	dialog.cancel();
																}
															});
											nointernetbuilder.create().show();
										}
									} else {
										DialogHelper
												.showAlert(RegistrationActivity.this,
														getResources()
																.getString(
																		R.string.validConfirmPwd));
									}
								}
							}
						} else {
						
							DialogHelper
									.showAlert(RegistrationActivity.this,
											getResources()
													.getString(
															R.string.fillDetails));
						}
					}
				});
			}
		}

	}

	/**
	 * requestType decides the handling in handleResult. Only "ApplicationRegistration" is handled,
	 * so a non-empty result for any other type is left unprocessed.
	 */
	public class RegistrationTask extends AsyncTask<Object, Object, Object> {
		String requestType;

		public RegistrationTask(String requestType) {
			this.requestType = requestType;
		}

		/**
		 * Called from doInBackground off the UI thread. It posts body params[1] under method
		 * params[0] and returns the raw reply string.
		 */
		protected String callService(String... params) {
			return apiClient.postSoapRequest(params[0], params[1]);
		}

		protected void handleResult(String result) {
			// An empty reply is treated as a connection failure, so the error screen opens without
			// parsing.
			if (result.equals("")) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e1) {

				}

				Intent noInternetIntent = new Intent(RegistrationActivity.this,
						InternetErrorActivity.class);
				startActivity(noInternetIntent);
			} else {
				if (requestType.equals("ApplicationRegistration")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();

						}
					} catch (Exception exce) {

					}

					// Must run before status is read, because it is the call that sets status and
					// statusMessage.
					parseResponse(result, "ApplicationRegistration");

					// A status of 1 means success; any other value, including a stale one, falls
					// through to the message dialog.
					if (status == 1) {
						Intent registerIntent = new Intent(
								RegistrationActivity.this,
								VerificationActivity.class);
						registerIntent.putExtra("REG_NAME", nameField.getText()
								.toString().trim());
						registerIntent.putExtra("REG_PHONE", phoneField
								.getText().toString().trim());
						registerIntent.putExtra("REG_EMAIL", emailField
								.getText().toString().trim());
						registerIntent.putExtra("REG_GENDER", gender);
						registerIntent.putExtra("REG_PASSWORD", passwordField
								.getText().toString().trim());

						// Clearing the task means back from verification can't return to this
						// form.
						registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(registerIntent);
						finish();
						try {
							overridePendingTransition(R.anim.slide_left,
									R.anim.slide_right);
						} catch (Exception f) {
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								RegistrationActivity.this);
						// Shows the server's StatusMessage, or an empty message if the reply had
						// none, since statusMessage was cleared before the request.
						builder.setMessage(statusMessage)
								.setTitle("Alert!!..").setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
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
			}
		}

		@Override
		protected Object doInBackground(Object... object) {
			// The cast works because the caller passed a String[] as the whole varargs array, so
			// object is that same array.
			return this.callService((String[]) object);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, so handleResult can dismiss dialogs and start activities
			// directly.
			this.handleResult((String) result);
		}
	}

}
