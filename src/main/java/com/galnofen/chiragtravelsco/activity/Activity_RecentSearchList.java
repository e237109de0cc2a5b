/*
 * Reads the recent searches from the local database once, in onCreate, and shows them in a list
 * through RecentSearchAdapter. With no saved searches, it shows a message and closes instead.
 */
package com.galnofen.chiragtravelsco.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.booking.DatabaseHelper;
import com.galnofen.chiragtravelsco.model.BookingDetails;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;

import java.util.List;

public class Activity_RecentSearchList extends BaseActivity {
    private ListView listView;
    private RecentSearchAdapter adapter;
    private List<BookingDetails> recentSearches;

    private String tag;

    public Activity_RecentSearchList() {
        tag = "Activity_RecentSearchList";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recentsearch);

        // Installs the crash handler as the default for uncaught exceptions, tagged with this
        // screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, tag));

        ImageButton backButton = findViewById(R.id.ib_menuButton);
        backButton.setImageResource(R.drawable.ic_action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.txtTitle_Base);
        title.setText(R.string.RecentSearch);

        listView = findViewById(R.id.listView1);

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // The database is opened, read into a list and closed before the adapter is built, so the
        // adapter works on plain objects.
        dbHelper.openDatabase();
        recentSearches = dbHelper.getRecentSearches();
        dbHelper.close();

        // A null result and an empty list both count as having no history.
        if (recentSearches != null && recentSearches.size() > 0) {
            adapter = new RecentSearchAdapter(recentSearches, this);
            listView.setAdapter(adapter);
        } else {
            DialogHelper.showMessage(this, getString(R.string.EmptySearch));
            // The screen is closed because there is nothing to list.
            finish();
        }
    }
}
