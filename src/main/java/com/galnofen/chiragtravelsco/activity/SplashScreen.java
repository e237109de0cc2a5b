/*
 * Prepares the request data and loads startup settings before the banner screen. onCreate fills
 * the static device and version values used for requests, then posts the version check. Each reply
 * in RequestTask.onPostExecute starts the next request, so the calls run strictly in order: the
 * version check, then the extra settings with seat colours, then the splash-screen list sized to
 * the display. The last step stores that list and opens Activity_Banner. An empty reply at any
 * step opens the error screen and ends this one.
 */
package com.galnofen.chiragtravelsco.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.DatabaseHelper;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.crypto.CipherUtil;
import com.galnofen.chiragtravelsco.model.ContactDetails;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.SeatColorScheme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Start screen. Sets the request statics, then fetches the version flags, the seat colours and the
 * banner list one after the other, stores them and opens Activity_Banner.
 */
public class SplashScreen extends BaseActivity {

	/** ANDROID_ID of the device; sent as DeviceID with every request. */
	public static String deviceId;

	private SessionStore sessionStore;
	private SoapRequests requestBuilder = new SoapRequests();
	private ApiClient apiClient = new ApiClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "SplashScreen"));

		sessionStore = new SessionStore(this);
		// These statics must be set before the first request is built at the end of onCreate.
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		CipherUtil.deviceId = deviceId;
		try {
			// If the package lookup fails, the version is neither saved nor copied into
			// CipherUtil, and startup carries on.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			sessionStore.saveAppVersion(pinfo.versionCode, pinfo.versionName);
			CipherUtil.appVersionCode = pinfo.versionCode;
			CipherUtil.appVersionName = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, a model text M on release 11 gives "M :: 11".
		CipherUtil.deviceOsVersion = Build.MODEL + " :: " + Build.VERSION.RELEASE;

		new RequestTask().execute("ApplicationVersionCheck", requestBuilder.buildVersionCheckRequest(0));
	}

	/**
	 * Unlike the helpers of the other screens, an absent tag gives null here. parseSplashScreens
	 * depends on that to skip incomplete rows.
	 */
	private static String childText(Element row, String tag) {
		try {
			return row.getElementsByTagName(tag).item(0).getTextContent();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A missing colour tag leaves the matching field null. Every SeatColorScheme element still
	 * becomes a scheme, even an incomplete one.
	 */
	private List<SeatColorScheme> parseColorSchemes(String response) {
		List<SeatColorScheme> schemes = new ArrayList<>();
		NodeList rows = apiClient.parseXml(response).getElementsByTagName("SeatColorScheme");
		for (int i = 0; i < rows.getLength(); i++) {
			Element row = (Element) rows.item(i);
			SeatColorScheme scheme = new SeatColorScheme();
			scheme.availableColor = childText(row, "AvailableColor");
			scheme.bookedColor = childText(row, "BookedColor");
			scheme.ladiesColor = childText(row, "LadiesColor");
			scheme.selectedColor = childText(row, "SelectedColor");
			schemes.add(scheme);
		}
		return schemes;
	}

	/** Rows as GalleryActivity reads them. */
	private List<ContactDetails> parseSplashScreens(String response) {
		List<ContactDetails> screens = new ArrayList<>();
		NodeList rows = apiClient.parseXml(response).getElementsByTagName("SplashScreenList");
		for (int i = 0; i < rows.getLength(); i++) {
			Element row = (Element) rows.item(i);
			ContactDetails model = new ContactDetails();
			model.id = childText(row, "id");
			model.type = childText(row, "Type");
			model.details = childText(row, "Details");
			// Rows without an id or a Type are skipped, while Details may be null.
			if (model.id == null || model.id.trim().length() == 0 || model.type == null)
				continue;
			model.type = model.type.trim();
			// Types 1 (banner) and 3 (gallery) carry an image URL in Details; type 2 a caption.
			if (model.type.equals("1") || model.type.equals("3"))
				model.imageUrl = model.details;
			screens.add(model);
		}
		return screens;
	}

	public class RequestTask extends AsyncTask<String, Void, String> {
		private String requestName;

		@Override
		protected String doInBackground(String... params) {
			// Remembered so that onPostExecute can tell which step of the chain replied.
			requestName = params[0];
			return apiClient.postSoapRequest(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("")) {
				Intent intent = new Intent(SplashScreen.this, InternetErrorActivity.class);
				intent.putExtra("caller", "SplashScreen");
				startActivity(intent);
				// The splash screen closes too, and the caller extra names it to the error screen.
				finish();
				return;
			}
			switch (requestName) {
				case "ApplicationVersionCheck":
					parseVersionInfo(result, "ApplicationVersion");
					new RequestTask().execute("GetApplicationExtraSettings",
							requestBuilder.buildExtraSettingsRequest(sessionStore.getUserId()));
					break;
				case "GetApplicationExtraSettings":
					List<SeatColorScheme> schemes = parseColorSchemes(result);
					// The colour store is written only when the reply held schemes, so an empty
					// reply leaves the stored colours as they were.
					if (schemes.size() > 0) {
						DatabaseHelper colorDb = new DatabaseHelper(SplashScreen.this);
						colorDb.saveColorSchemes(schemes);
						colorDb.close();
					}
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					// Locale.US keeps the digits and the form of the date fixed whatever the
					// device language.
					String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
					// The screen height and then the width, both in pixels, go with the request in
					// that order.
					new RequestTask().execute("ApplicationSplashScreenList",
							requestBuilder.buildSplashScreenRequest(sessionStore.getUserId(), currentDate,
									metrics.heightPixels, metrics.widthPixels));
					break;
				case "ApplicationSplashScreenList":
					DatabaseHelper bannerDb = new DatabaseHelper(SplashScreen.this);
					// The banner list is saved even when it is empty, before the banner screen
					// starts.
					bannerDb.saveSplashScreens(parseSplashScreens(result));
					bannerDb.close();
					startActivity(new Intent(SplashScreen.this, Activity_Banner.class));
					finish();
					try {
						overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
					} catch (Exception e) {
					}
					break;
			}
		}
	}
}
