/*
 * Collects a feedback form, checks it, and posts it as a SOAP request on a background task, then
 * shows the server's status message. onCreate pre-fills name, phone and email from the
 * SessionStore. It also sets up two spinners whose listeners turn the chosen label into a numeric
 * id, and wires the submit button. On submit, the comment is wrapped with the device id and app
 * version into feedbackBody, a progress dialog is shown, and SendFeedbackTask sends the request.
 * Its onPostExecute either opens InternetErrorActivity on an empty reply, or reads statusMessage
 * through parseStatus and shows it in a dialog whose OK button closes the screen.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("ClickableViewAccessibility")
public class FeedbackActivity extends BaseActivity {
	private EditText nameField, phoneField, emailField, commentField;
	private Spinner typeSpinner, subjectSpinner;
	private Button submitButton;
	private ImageView subjectArrow, typeArrow;
	private ProgressDialog progressDialog;
	private SessionStore session; 
	private ArrayAdapter<String> typeAdapter, subjectAdapter;
	/**
	 * statusMessage is cleared before each send and filled by parseStatus; onPostExecute shows it
	 * as the result dialog's title.
	 */
	private String versionName, statusMessage, versionCode, appVersion,androidId, feedbackBody, feedbackType, subject, comment;
	/**
	 * typeId and subjectId are set only by the spinner listeners; 0 remains if a label matches
	 * none of the known strings.
	 */
	private int subjectId = 0, typeId = 0, userId;
	/**
	 * The listeners turn these labels into ids by name, not by index, so renaming a label here
	 * also needs the matching string changed in its listener.
	 */
	private String[] feedbackTypes = { "Suggestions", "Complaints", "Inquiry", "Compliments" };
	private String[] subjectOptions = { "Bus Service", "Web Site", "Schedule", "Mobile Site", "Android Application" };
	private Dialog resultDialog;
	private SoapRequests requestBuilder = new SoapRequests();
	private TextView versionText;
	private ApiClient apiClient = new ApiClient();
	private String logTag = "FeedbackActivity";

	
	/**
	 * Takes the text of the first StatusMessage child of each element named Response. With several
	 * matches the last one wins. A match without that child throws inside the try and leaves
	 * statusMessage unchanged, and so does a reply with no matches at all.
	 */
	public void parseStatus(String responseData, String Response) {
		Document doc = apiClient.parseXml(responseData);

		NodeList nl = doc.getElementsByTagName(Response);
		if (nl.getLength() > 0) {
			// The loop runs up to getLength() inclusive; item() at that index returns null, which
			// the check below skips.
			for (int i = 0; i <= nl.getLength(); i++) {
				final Element item = (Element) nl.item(i);
				if (item != null) {
					try {
						statusMessage = item.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e) {
						
					}
				}
			}
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onBackPressed() {
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Sets the JVM-wide default handler, so uncaught exceptions on threads without their own
		// handler, not just this screen's, go to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));
		ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("InlinedApi")
			public void onClick(View arg0) {
				FeedbackActivity.this.finish();
			}
		});
		session = new SessionStore(this); 
		TextView title = (TextView) findViewById(R.id.txtTitle_Base);
		title.setText(R.string.feedbackTitle);
		subjectArrow = (ImageView) findViewById(R.id.ivSubSpinner);
		subjectArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the arrow image opens the spinner's dropdown, as if the spinner itself
				// had been tapped.
				subjectSpinner.performClick();
			}
		});
		typeArrow = (ImageView) findViewById(R.id.ivTypeSpinner);
		typeArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				typeSpinner.performClick();
			}
		});
		title.setBackgroundColor(getResources().getColor(R.color.dateColor));
		// Without a device id from SplashScreen, the body sent to the server reads "Android ID: "
		// with nothing after it.
		if(SplashScreen.deviceId != null){
			androidId = SplashScreen.deviceId;
		}
		else{
			androidId = "";
		}
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		userId = session.getUserId(); 
		versionName = pInfo != null ?pInfo.versionName:null;
	    assert pInfo != null;
	      versionCode = "" + pInfo.versionCode;
	      // For example, versionName "2.1" and versionCode 14 give "2.1(14)", which is shown on
	      // screen and put in the feedback body.
	      appVersion = versionName + "(" + versionCode + ")";
	      versionText = (TextView)findViewById(R.id.tv_currentVersion);
	      typeSpinner = (Spinner)findViewById(R.id.sp_feedbackType);
	      subjectSpinner = (Spinner)findViewById(R.id.sp_subject);
	      nameField = (EditText)findViewById(R.id.fb_et_name);
	      phoneField = (EditText)findViewById(R.id.fb_et_phone);
	      emailField = (EditText)findViewById(R.id.fb_et_email);
	      commentField = (EditText)findViewById(R.id.fb_et_comment);
	      submitButton = (Button)findViewById(R.id.btn_submit_Feedback);
	      versionText.setText(appVersion);
	      phoneField.setText(session.getPhone());
	      nameField.setText(session.getName()); 
	      emailField.setText(session.getEmail()); 
	      // Both spinners use feedback_item for the closed view and autocomplete_items for the
	      // dropdown rows.
	      typeAdapter = new ArrayAdapter(this.getApplicationContext(), R.layout.feedback_item, this.feedbackTypes);
	      typeAdapter.setDropDownViewResource(R.layout.autocomplete_items);
	      typeSpinner.setAdapter(this.typeAdapter);
	      typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	         public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
	            FeedbackActivity.this.feedbackType = FeedbackActivity.this.typeAdapter.getItem(position);
	            // Case-insensitive mapping: Suggestions 1, Complaints 2, Inquiry 3, Compliments 4,
	            // anything else 0.
	            if(FeedbackActivity.this.feedbackType != null && FeedbackActivity.this.feedbackType.equalsIgnoreCase("Suggestions")) {
	               FeedbackActivity.this.typeId = 1;
	            } else {
	               assert FeedbackActivity.this.feedbackType != null;

	               if(FeedbackActivity.this.feedbackType.equalsIgnoreCase("Complaints")) {
	                  FeedbackActivity.this.typeId = 2;
	               } else if(FeedbackActivity.this.feedbackType.equalsIgnoreCase("Inquiry")) {
	                  FeedbackActivity.this.typeId = 3;
	               } else if(FeedbackActivity.this.feedbackType.equalsIgnoreCase("Compliments")) {
	                  FeedbackActivity.this.typeId = 4;
	               } else {
	                  FeedbackActivity.this.typeId = 0;
	               }
	            }
	         }

	         public void onNothingSelected(AdapterView<?> arg0) {
	         }
	      });
	      subjectAdapter = new ArrayAdapter(this.getApplicationContext(), R.layout.feedback_item, this.subjectOptions);
	      subjectAdapter.setDropDownViewResource(R.layout.autocomplete_items);
	      subjectSpinner.setAdapter(this.subjectAdapter);
	      subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	         public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
	            FeedbackActivity.this.subject = FeedbackActivity.this.subjectAdapter.getItem(position);
	            // Case-insensitive mapping: Bus Service 1, Web Site 2, Schedule 3, Mobile Site 4,
	            // Android Application 5, anything else 0.
	            if(FeedbackActivity.this.subject != null && FeedbackActivity.this.subject.equalsIgnoreCase("Bus Service")) {
	               FeedbackActivity.this.subjectId = 1;
	            } else {
	               assert FeedbackActivity.this.subject != null;

	               if(FeedbackActivity.this.subject.equalsIgnoreCase("Web Site")) {
	                  FeedbackActivity.this.subjectId = 2;
	               } else if(FeedbackActivity.this.subject.equalsIgnoreCase("Schedule")) {
	                  FeedbackActivity.this.subjectId = 3;
	               } else if(FeedbackActivity.this.subject.equalsIgnoreCase("Mobile Site")) {
	                  FeedbackActivity.this.subjectId = 4;
	               } else if(FeedbackActivity.this.subject.equalsIgnoreCase("Android Application")) {
	                  FeedbackActivity.this.subjectId = 5;
	               } else {
	                  FeedbackActivity.this.subjectId = 0;
	               }
	            }
	         }

	         public void onNothingSelected(AdapterView<?> arg0) {
	         }
	      });
	      // let the comment box scroll on its own while it is being touched
	      commentField.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View view, MotionEvent event) {
	            if(view.getId() == R.id.fb_et_comment) {
	               // The parent is told not to steal the gesture while the finger is down and is
	               // released on ACTION_UP; returning false still lets the EditText handle the
	               // event itself.
	               view.getParent().requestDisallowInterceptTouchEvent(true);
	               if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
	                  view.getParent().requestDisallowInterceptTouchEvent(false);
	               }
	            }

	            return false;
	         }
	      });
	      submitButton.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View arg0) {
	            // Checks run in order: name, phone and email must all be non-empty, or the
	            // FillDetails alert at the end is shown. Then the phone, the email and the comment
	            // are checked, and each failure shows its own alert and returns before anything is
	            // sent.
	            if(FeedbackActivity.this.nameField.getText().toString().length() > 0 && FeedbackActivity.this.phoneField.getText().toString().length() > 0 && FeedbackActivity.this.emailField.getText().toString().length() > 0) {
	               // The phone must be exactly ten ASCII digits: "9876543210" passes, while "98765
	               // 43210" and "+919876543210" fail.
	               if(!FeedbackActivity.this.phoneField.getText().toString().matches("^[0-9]{10}$")) {
	                  DialogHelper.showAlert(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.validMobileNo));
	                  return;
	               }
	               // The email needs a local part of letters, digits, dot, underscore or hyphen,
	               // then @, a domain of letters, digits or hyphens, one or more dots, and a tail of
	               // letters, digits, dots or hyphens.
	               if(!FeedbackActivity.this.emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
	                  DialogHelper.showAlert(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.ValidMail));
	                  return;
	               }
	               if(FeedbackActivity.this.commentField.getText().toString().length() <= 0) {
	                  DialogHelper.showAlert(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.addCmt));
	                  return;
	               }

	               
	                  FeedbackActivity.this.comment = FeedbackActivity.this.commentField.getText().toString(); 
	                  // Builds three lines, for example "Android ID: x", "Application Version:
	                  // 2.1(14)" and "Comment: ..."; name, phone and email travel as separate
	                  // request fields instead.
	                  FeedbackActivity.this.feedbackBody = "Android ID: " + FeedbackActivity.this.androidId + "\n" + "Application Version: " + FeedbackActivity.this.appVersion + "\n" + "Comment: " + FeedbackActivity.this.comment;
	                  // Cleared so that a reply without a StatusMessage shows an empty title
	                  // rather than an earlier message.
	                  FeedbackActivity.this.statusMessage = "";
	                  
	                  try {
	                  	FeedbackActivity.this.progressDialog = new ProgressDialog(FeedbackActivity.this);
	  					FeedbackActivity.this.progressDialog.setIndeterminate(true);
	  					FeedbackActivity.this.progressDialog.setMessage(getString(R.string.Sendinginfo));
	  					FeedbackActivity.this.progressDialog.setCancelable(false);
	  					FeedbackActivity.this.progressDialog.show();
	                  } catch ( Exception e) {
	                  }
	                  
	                  // The constructor argument must equal "Send_Feedback" for onPostExecute to
	                  // handle the reply; the first execute argument is the action sent to
	                  // ApiClient.
	                  FeedbackActivity.SendFeedbackTask sendFeedbackTask = new FeedbackActivity.SendFeedbackTask("Send_Feedback");
	                  // Field text is sent as typed, without trimming; typeId and subjectId are
	                  // whatever the spinners last reported.
	                  sendFeedbackTask.execute("Send_Feedback", FeedbackActivity.this.requestBuilder.buildFeedbackRequest(FeedbackActivity.this.userId, FeedbackActivity.this.emailField.getText().toString(), FeedbackActivity.this.phoneField.getText().toString(), FeedbackActivity.this.nameField.getText().toString(), FeedbackActivity.this.feedbackBody, FeedbackActivity.this.subjectId, FeedbackActivity.this.typeId));
	                  return;
	            }
	            
	            DialogHelper.showAlert(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.FillDetails));
	         }
	      });
	   
	}

	/**
	 * doInBackground runs off the main thread with params[0] as the action and params[1] as the
	 * request body; onPostExecute then runs on the main thread.
	 */
	public class SendFeedbackTask extends AsyncTask<String, Void, String> {
		String action = null;

		public SendFeedbackTask(String action) {
			this.action = action;
		}

		@Override
		protected String doInBackground(String... params) {
			return apiClient.postSoapRequest(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply is treated as a connection failure: the progress dialog is closed and
			// InternetErrorActivity is started on top of this screen, which stays open.
			String value = result.toString();
			if (value.equals("")) {
				try {
					if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				} catch ( Exception e) {
				}
				Intent i = new Intent(FeedbackActivity.this,InternetErrorActivity.class);
				startActivity(i);
				return;
			}
			if (action.equals("Send_Feedback")) {
				try {
					if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				} catch ( Exception e) {
				}
				
				// The status is read from elements named SendFeedBack in the reply.
				parseStatus(value, "SendFeedBack");
				// Reuses the exitdialog layout with its negative button hidden; as it is not
				// cancelable, only OK closes it, and that also finishes the activity.
				resultDialog = new Dialog(FeedbackActivity.this);
				resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				resultDialog.setContentView(R.layout.exitdialog);
				resultDialog.setCancelable(false);
				((TextView) resultDialog.findViewById(R.id.txtTitle)).setText(statusMessage);
				Button positive = (Button) resultDialog.findViewById(R.id.btnPositive);
				(resultDialog.findViewById(R.id.btnNegative)).setVisibility(View.GONE);
				positive.setText("OK");
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resultDialog.cancel();
						finish();
					}
				});
				resultDialog.show();				
			}
		}
	}

}
