/*
 * Shows a connection or error message and sends the user back to a screen chosen by the "caller"
 * extra once they retry or press back. onCreate reads the caller, changes the message only for
 * "Error", and wires the retry button. Both retry and back map "Error" to registration,
 * "SplashScreen" to the splash screen and "SelectJourneyActivity" to journey selection, start that
 * screen as a fresh task and then finish this one. Retry first checks the network; back does not.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.util.DialogHelper;
import com.galnofen.chiragtravelsco.util.NetworkChecker;

public class InternetErrorActivity extends Activity {

    /**
     * Becomes "other" when the activity starts with no extras at all, which matches no switch
     * case, so back and a successful retry only finish this screen.
     */
    private String caller = "";
    private TextView errorText;
    private Bundle extras;
    private NetworkChecker connectionChecker;
    private ImageButton retryButton;

    @Override
    public void onBackPressed() {

        // Back navigates without checking connectivity, so the target screen may show its own
        // offline handling again.
        Intent intent = null;
        switch (caller) {
            case "Error":
                intent = new Intent(this, RegistrationActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task before the target starts, so neither
                // this screen nor the screen that failed stays on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case "SplashScreen":
                intent = new Intent(getApplicationContext(),
                        SplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case "SelectJourneyActivity":
                intent = new Intent(this, SelectJourneyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
        // Finishing after the switch, even when no case matched, means back always leaves this
        // screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_error);

        errorText = (TextView) findViewById(R.id.tv_ErrorMsg);
        retryButton = (ImageButton) findViewById(R.id.btn_Retry);

        extras = getIntent().getExtras();
        if (extras != null) {
            caller = extras.getString("caller");
            assert caller != null;
            // Only the "Error" caller replaces the layout's default message; every other caller
            // keeps it.
            if (caller.equals("Error")) {
                errorText.setText(R.string.error_occured_try_again);
            }
        } else {
            caller = "other";
        }

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new checker is built on each tap so connectivity is read at that moment rather
                // than when the screen opened.
                connectionChecker = new NetworkChecker(getApplicationContext());
                // While still offline the screen stays open and only shows a message, so the user
                // can tap retry again.
                if (!connectionChecker.isConnected()) {
                    DialogHelper.showMessage(InternetErrorActivity.this,"You Still Do Not Have Internet Connection !!!");
                } else {
                    Intent intent = null;
                    switch (caller) {
                        case "Error":
                            intent = new Intent(InternetErrorActivity.this,
                                    RegistrationActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            break;
                        case "SplashScreen":
                            intent = new Intent(InternetErrorActivity.this,
                                    SplashScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            break;
                        case "SelectJourneyActivity":
                            intent = new Intent(InternetErrorActivity.this,
                                    SelectJourneyActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            break;
                    }
                    // Reached only when connected; an unmatched caller just closes this screen.
                    finish();
                }
            }
        });

    }

}
