/*
 * Builds the settings screen as a sectioned list. The static SECTIONS and ROWS tables, indexed by
 * section and then by row, feed the SectionedAdapter through the SectionDataSource methods. A
 * click maps back through the same tables to a string label, and that label picks the action.
 * Because labels serve as row identities, the order in ROWS decides both display and lookup.
 */
package com.lantadex.dropticket.store.profile.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantadex.dropticket.checkin.MyPlatesActivity;
import com.lantadex.dropticket.shared.DTActivity;

import app.core.UiUtils;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;
import app.ui.sectionlist.SectionedAdapter;

/**
 * Settings: a contacts section (phone, mail) and an other section (FAQ, privacy, invite a friend,
 * my plates, app version), each row opening what it names.
 */
public class SettingsActivity extends DTActivity implements SectionedAdapter.SectionDataSource {

    /**
     * Each inner array holds one section's rows, in SECTIONS order; entries are string resource
     * identifiers used as the row text and as the key for the click action.
     */
    private static final int[][] ROWS = {
            {StringResources.Settings_Phone_Menu, StringResources.Settings_Mail_Menu},
            {StringResources.Settings_Faq_Menu, StringResources.Settings_Privacy_Menu, StringResources.Settings_Invite_Menu,
                    StringResources.Settings_My_Plates_Menu, StringResources.Settings_App_Version_Menu}};
    private static final int[] SECTIONS = {StringResources.Settings_Contacts_Sections, StringResources.Settings_Other_Sections};

    private SectionedAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_settings);
        setSupportActionBar(findViewById(ViewIds.settings_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ListView list = findViewById(ViewIds.settings_list);
        adapter = new SectionedAdapter(this);
        list.setAdapter(adapter);
        // The adapter splits the flat list position into a section and a row within it.
        list.setOnItemClickListener((parent, view, position, id) -> onRowClick(adapter.sectionOf(position), adapter.rowInSection(position)));
    }

    private void onRowClick(int section, int row) {
        // A row of -1 is not an index into ROWS, so it is ignored before the table is read.
        if (row == -1) return;
        int label = ROWS[section][row];
        // Labels are compared as resource identifiers; the app version row matches no branch, so
        // clicking it does nothing.
        if (label == StringResources.Settings_Phone_Menu) {
            // ACTION_DIAL only puts the support number into the dialer; the user still places the
            // call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(StringResources.support_number))));
        } else if (label == StringResources.Settings_Mail_Menu) {
            // A mailto URI with ACTION_SENDTO addresses the support mail; the subject is added as
            // an extra.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(StringResources.Support_Mail)));
            mail.putExtra(Intent.EXTRA_SUBJECT, getString(StringResources.Support_Mail_Subject));
            startActivity(mail);
        } else if (label == StringResources.Settings_Faq_Menu) {
            UiUtils.openUrl(this, getString(StringResources.Settings_FaqURL));
        } else if (label == StringResources.Settings_Privacy_Menu) {
            UiUtils.openUrl(this, getString(StringResources.Settings_PrivacyURL));
        } else if (label == StringResources.Settings_Invite_Menu) {
            Intent invite = new Intent(Intent.ACTION_SEND);
            invite.setType("text/plain");
            invite.putExtra(Intent.EXTRA_TEXT, getString(StringResources.Settings_Invite_Message));
            // A chooser lets the user pick the sharing app each time, titled with the row's own
            // label.
            startActivity(Intent.createChooser(invite, getString(StringResources.Settings_Invite_Menu)));
        } else if (label == StringResources.Settings_My_Plates_Menu) {
            startActivity(new Intent(this, MyPlatesActivity.class));
        }
    }

    /**
     * Reads the installed package's version name; if the package lookup fails it returns an empty
     * string, so the row shows just its label and a trailing space.
     */
    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public int getSectionCount() {
        return SECTIONS.length;
    }

    @Override
    public int getRowCount(int section) {
        return ROWS[section].length;
    }

    @Override
    public View getSectionView(View view, int section) {
        // Reuses the view the list passes in, otherwise inflates a new header without a parent.
        View ret = view != null ? view : LayoutInflater.from(this).inflate(LayoutRes.list_menu_section, null);
        ((TextView) ret.findViewById(ViewIds.section_label)).setText(SECTIONS[section]);
        return ret;
    }

    @Override
    public View getRowView(View view, int section, int row) {
        View ret = view != null ? view : LayoutInflater.from(this).inflate(LayoutRes.list_menu_item, null);
        TextView label = ret.findViewById(ViewIds.item_label);
        label.setText(ROWS[section][row]);
        // Only the version row gets extra text, e.g. its label, a space, then the version name.
        if (ROWS[section][row] == StringResources.Settings_App_Version_Menu) {
            label.append(" " + versionName());
        }
        return ret;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
