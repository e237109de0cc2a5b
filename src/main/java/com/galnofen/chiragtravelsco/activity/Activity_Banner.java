package com.galnofen.chiragtravelsco.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.booking.DatabaseHelper;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.model.ContactDetails;
import com.galnofen.chiragtravelsco.util.CrashHandler;

import java.util.ArrayList;
import java.util.List;

// Started - Banner Screen
public class Activity_Banner extends Activity
{
	private TextView captionText;

	private Button skipButton;

	private List<ContactDetails> bannerList;

	private List<ContactDetails> captionList;

	private DatabaseHelper db;

	private BannerPagerAdapter adapter;

	private Runnable r;

	private Handler handler;

	private ViewPager bannerPager;

	private int bannerIndex = 0;

	private SessionStore session;

	private String enabledForApp[];

	private int timedindex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_banner);

		// Started - To catch the Unhandled expectation
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "Activity_Banner"));
		// Ended - To catch the Unhandled expectation

		captionText = (TextView) findViewById(R.id.textView1);
		skipButton = (Button) findViewById(R.id.button1);

		// Preparing the lists to store the banner data
		bannerList = new ArrayList<ContactDetails>();
		captionList = new ArrayList<ContactDetails>();
		db = new DatabaseHelper(this);
		session = new SessionStore(this);

		bannerList = db.getBannerList();

		// At least two comma-separated flags are needed. [0] is read on skip and [1] at the end of
		// the banner cycle, and "0" means disabled. With fewer entries, reading the index throws.
		enabledForApp = session.getActivityStatus().split(",");

		captionList = db.getBannerCaptionList();

		// Both lists are loaded before closing, so the timed cycle later reads only in-memory
		// data.
		db.close();

		skipButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (enabledForApp[0].equals("0"))
				{
					try
					{
						handler.removeCallbacks(r);
					}
					catch (Exception e)
					{
					}
					// If the application has been disabled, then redirect to
					// the Disabled Activity
					Intent i = new Intent(getApplicationContext(), DisabledActivity.class);
					startActivity(i);
				}
				else
				{
					try
					{
						handler.removeCallbacks(r);
					}
					catch (Exception e)
					{
					}
					Intent i = new Intent(Activity_Banner.this, SelectJourneyActivity.class);
					// The two flags clear the task stack, so going back from the journey screen
					// does not return to this one.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();

					try
					{
						// Now transition to next, pass transition animation
						overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
					}
					catch (Exception e)
					{
					}
				}

			}
		});

		bannerPager = (ViewPager) super.findViewById(R.id.viewpager);

		adapter = new BannerPagerAdapter(Activity_Banner.this, bannerList);

		bannerPager.setAdapter(adapter);

		// Banner image transition after 7 seconds
		handler = new Handler();

		r = new Runnable()
		{
			@Override
			public void run()
			{
				ContactDetails c = new ContactDetails();

				if (captionList.size() > 0 && captionList.size() >= timedindex)
				{
					c = captionList.get(timedindex);

					// The caption index wraps around. With 3 captions, timedindex goes 0, 1, 2, 0.
					if (captionList.size() - 1 == timedindex)
					{
						timedindex = 0;
					}
					else
					{
						timedindex += 1;
					}
				}

				// The caption text comes from the details field and is shown only when it is
				// non-empty. The skip label is set at the same time.
				if (c.details != null && c.details.length() > 0)
				{
					captionText.setText(c.details);
					skipButton.setText(getResources().getString(R.string.skip));
				}
				else
				{
					captionText.setText("");
				}

				// bannerIndex counts the pages shown. With 3 banners, pages 0, 1 and 2 each stay
				// about 7 s, and the fourth tick opens the next screen. An empty banner list
				// navigates on the first run.
				if (bannerList.size() == bannerIndex)
				{
					bannerIndex = 0;
					// If banner screen cycle is ended, then open the enabled
					// activity on the basis of enabled flag

					String bannerFlag = enabledForApp[1];

					if (bannerFlag.equals("0"))
					{
						try
						{
							handler.removeCallbacks(r);
						}
						catch (Exception e)
						{
						}
						// If the application is disabled, redirect the user to
						// DisabledActivity.java
						// if the bannerFlag is 0
						Intent i = new Intent(getApplicationContext(), DisabledActivity.class);
						startActivity(i);
					}
					else
					{
						try
						{
							handler.removeCallbacks(r);
						}
						catch (Exception e)
						{
						}

						// launch the SelectJourneyActivity here
						Intent i = new Intent(Activity_Banner.this, SelectJourneyActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();

						try
						{
							// Now transition to next, pass transition animation
							overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
						}
						catch (Exception e)
						{
						}
					}

				}

				bannerPager.setCurrentItem(bannerIndex, true);

				// A finished screen posts no further tick.
				if (!isFinishing())
				{
					handler.postDelayed(this, 7000);
				}

				bannerIndex += 1;
			}
		};

		// The first tick runs synchronously in onCreate, so the first page and caption appear at
		// once. Each tick then reposts itself 7000 ms later until the screen finishes.
		r.run();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		try
		{
			// Stops the timed cycle when the screen leaves the foreground.
			handler.removeCallbacks(r);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		try
		{
			handler.removeCallbacks(r);
		}
		catch (Exception e)
		{
		}
	}
}
// Ended - Banner Screen
