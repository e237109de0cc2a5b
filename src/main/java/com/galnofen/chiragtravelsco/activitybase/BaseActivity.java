/*
 * Wires the shared title bar each time a screen sets its layout. The title view and the account
 * entry are looked up and kept in public fields. The account entry takes its visibility from the
 * saved login state and, when clicked, opens the bookings screen. The menu button opens a popup
 * whose item ids menuTarget maps to screens. parseVersionInfo does not touch the views; it runs a
 * version-check reply through ApiClient.parseXml and writes the results to SessionStore.
 */
package com.galnofen.chiragtravelsco.activitybase;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activity.AboutUsActivity;
import com.galnofen.chiragtravelsco.activity.Activity_ContactUs;
import com.galnofen.chiragtravelsco.activity.Activity_RecentSearchList;
import com.galnofen.chiragtravelsco.activity.CancellationActivity;
import com.galnofen.chiragtravelsco.activity.FeedbackActivity;
import com.galnofen.chiragtravelsco.activity.GalleryActivity;
import com.galnofen.chiragtravelsco.activity.LoginActivity;
import com.galnofen.chiragtravelsco.activity.MyBookingActivity;
import com.galnofen.chiragtravelsco.activity.TermsConditionActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.booking.SessionStore;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base of the app's screens. Each screen layout includes the title bar (layout title_bar); after
 * setContentView this class finds its title, its account entry and its menu button. The menu
 * button opens the home menu until a screen gives it a listener of its own (most turn it into
 * "back").
 */
public class BaseActivity extends Activity {

    /**
     * Set on every setContentView(int) call; null when the layout has no txtTitle_Base view.
     */
    public TextView titleTextView;

    /** "My Bookings" entry of the title bar; shown while a customer is logged in. */
    public View accountView;

    public BaseActivity() {
    }

    /**
     * Only the layout-id overload is overridden, so a screen that calls setContentView(View) gets
     * none of these lookups, and both fields keep whatever they held before.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The lookups must follow super.setContentView, because until then the views do not exist
        // and findViewById returns null.
        super.setContentView(layoutResID);
        titleTextView = (TextView) findViewById(R.id.txtTitle_Base);
        accountView = findViewById(R.id.accountView);
        // Layouts without the title bar leave this null, and the whole block is skipped.
        if (accountView != null) {
            // Visibility is read once, here, and this class never updates it later, so a login
            // made while the screen is open shows only when a layout is set again.
            accountView.setVisibility(new SessionStore(this).isLoggedIn() ? View.VISIBLE : View.GONE);
            accountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BaseActivity.this, MyBookingActivity.class));
                }
            });
        }
        // A screen that sets its own listener after this call replaces this one, since a view
        // keeps a single click listener.
        View menuButton = findViewById(R.id.ib_menuButton);
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHomeMenu(v);
                }
            });
        }
    }

    private void showHomeMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.home_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Class<?> target = menuTarget(item.getItemId());
                // Returning false leaves a click on an id that menuTarget does not know marked as
                // not handled.
                if (target == null) {
                    return false;
                }
                startActivity(new Intent(BaseActivity.this, target));
                return true;
            }
        });
        menu.show();
    }

    /**
     * Maps a menu item id to the screen it opens. For example, menu_my_bookings goes to
     * MyBookingActivity when logged in and to LoginActivity otherwise; any unlisted id gives null.
     */
    private Class<?> menuTarget(int itemId) {
        if (itemId == R.id.menu_recent_search) return Activity_RecentSearchList.class;
        if (itemId == R.id.menu_my_bookings)
            return new SessionStore(this).isLoggedIn() ? MyBookingActivity.class : LoginActivity.class;
        if (itemId == R.id.menu_cancel_ticket) return CancellationActivity.class;
        if (itemId == R.id.menu_feedback) return FeedbackActivity.class;
        if (itemId == R.id.menu_contact_us) return Activity_ContactUs.class;
        if (itemId == R.id.menu_about_us) return AboutUsActivity.class;
        if (itemId == R.id.menu_gallery) return GalleryActivity.class;
        if (itemId == R.id.menu_terms) return TermsConditionActivity.class;
        if (itemId == R.id.menu_login) return LoginActivity.class;
        return null;
    }

    /**
     * Reads the ApplicationVersionCheck reply the way LoginActivity does (the last matching node
     * wins; a missing or bad child keeps the value before it) and stores the version, upload and
     * per-screen flags in the session.
     */
    public void parseVersionInfo(String xml, String nodeName) {
        // These defaults are what gets saved when the reply holds no matching node.
        int versionCode = 0, downloadType = 0, displayFlag = 0, uploadingFlag = 0;
        String whatsNew = "", uploadingMessage = "", activityNames = "";
        // A malformed or empty reply parses to an empty document, so the loop never runs and the
        // zero and empty defaults are still saved over the earlier values.
        NodeList nodes = new ApiClient().parseXml(xml).getElementsByTagName(nodeName);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // Each field keeps its earlier value when this node lacks it. If two nodes carry
            // VersionCode 5 and 7, then 7 is stored; if the second node has no VersionCode, 5 is
            // stored.
            versionCode = number(e, "VersionCode", versionCode);
            downloadType = number(e, "AppDownloadType", downloadType);
            displayFlag = number(e, "IsDisplayDisplay", displayFlag);
            uploadingFlag = number(e, "IsApplicationUploading", uploadingFlag);
            whatsNew = text(e, "WhatsNew", whatsNew);
            uploadingMessage = text(e, "UploadingMessage", uploadingMessage);
            activityNames = text(e, "Activity", activityNames);
        }
        SessionStore session = new SessionStore(this);
        session.saveVersionInfo(versionCode, versionCode, downloadType);
        session.saveUploadInfo(displayFlag, whatsNew, uploadingFlag, uploadingMessage);
        // At least seventeen flags are needed. A list like "1,0,1" yields three, so the stored
        // status stays as it was, and any flags past the seventeenth are dropped. An empty string
        // splits to a single element, so the length check rejects it too.
        String[] flags = activityNames.split(",");
        if (activityNames.length() > 1 && flags.length >= 17) {
            session.saveActivityStatus(flags[0], flags[1], flags[2], flags[3], flags[4], flags[5],
                    flags[6], flags[7], flags[8], flags[9], flags[10], flags[11], flags[12],
                    flags[13], flags[14], flags[15], flags[16]);
        }
    }

    /**
     * getElementsByTagName searches all descendants, so this takes the first match at any depth
     * below e, not only a direct child.
     */
    private static String text(Element e, String tag, String previous) {
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent() : previous;
    }

    private static int number(Element e, String tag, int previous) {
        try {
            // A missing child gives "", which fails to parse and keeps previous. Surrounding
            // spaces are trimmed, so " 12 " reads as 12, while "12a" keeps previous.
            return Integer.parseInt(text(e, tag, "").trim());
        } catch (NumberFormatException ex) {
            return previous;
        }
    }
}
