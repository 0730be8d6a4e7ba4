/*
 * Shows a statistics list and shares an image of it, either through an email chooser or to
 * Facebook. Each new view builds a fresh StatisticsAdapter and list, and onStart caches the host
 * activity and styles the action bar. onCreateOptionsMenu replaces the menu with the share items
 * and hides the Facebook one unless an account of the configured type is on the device. Both share
 * paths build the image the same way and stop if no Uri comes back. The Facebook path targets the
 * installed app when it can and otherwise opens the web sharer.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvito.android.sqastudyplanner.Adapters.StatisticsAdapter;
import com.solvito.android.sqastudyplanner.Adapters.StatisticsImageAdapter;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.SQAStatisticsImageGenerator;
import com.solvito.android.sqastudyplanner.Utils.SQATextStyleGenerator;

import java.util.List;

public class StatisticsFragment extends SQAFragment {

    private ListView list;
    private StatisticsAdapter dataAdapter;
    private ActionBarActivity context;
    private View rootView;
    /**
     * Kept so hideFacebookShareMenuItem can reach the inflated items.
     */
    private Menu menu;
    private AccountManager accountManager;
    /**
     * Only ever set to true, so once an account is found the item stays shown for the life of this
     * retained instance.
     */
    private boolean hasFacebook;

    private static final String SCREEN_TRACKING = "Statistics Screen";

    public static StatisticsFragment newInstance() {
        StatisticsFragment fragment = new StatisticsFragment();

        return fragment;
    }

    /**
     * Retaining the instance keeps the fields across rotation. The options menu flag is needed for
     * onCreateOptionsMenu and onOptionsItemSelected to be called.
     */
    public StatisticsFragment() {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        setScreenTrackingLabel(SCREEN_TRACKING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        initDataAdapter();
        initList();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires an ActionBarActivity host. onOptionsItemSelected and
        // getStatisticsImageUri both read this value.
        context = (ActionBarActivity) getActivity();
        setActionBarStyle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        this.menu = menu;
        // Clearing first leaves the menu holding only statistics_menu's items, including when the
        // menu is rebuilt.
        this.menu.clear();
        inflater.inflate(R.menu.statistics_menu, this.menu);

        // The account check runs on every menu build, so an account added later shows the item the
        // next time the menu is built.
        initAccountManager();
        checkForFacebookAccount();
        if(!hasFacebook) {
            hideFacebookShareMenuItem();
        }
    }

    public void initDataAdapter() {
        dataAdapter = new StatisticsAdapter(getActivity());
    }

    public void initList(){
        // Looked up on every new view: this retained fragment gets a new one when the device turns.
        list = (ListView) rootView.findViewById(R.id.statisticsList);
        list.setAdapter(dataAdapter);
    }

    @Override
    public void handleInput(View v) {

    }

    protected void setActionBarStyle() {
        if(context != null) {
            ActionBar actionBar = context.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
            actionBar.setTitle(generateActionBarTitle());
            actionBar.setLogo(new ColorDrawable(android.R.color.transparent));
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    protected CharSequence generateActionBarTitle() {
        SQATextStyleGenerator textStyleGenerator = new SQATextStyleGenerator(getActivity());
        return textStyleGenerator.generateTwoTypefaceCharSequence(Typeface.NORMAL, Typeface.BOLD, "My", "Statistics");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so each listed case counts as handled. Only the default case asks the base
        // class.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                context.getSupportFragmentManager().popBackStackImmediate();
                break;
            }
            case R.id.action_share_email: {
                shareStatisticsByEmail();
                gaTracking.myStatisticsScreenExportToMailSent();
                break;
            }
            case R.id.action_share_facebook: {
                shareStatisticsToFacebook();
                gaTracking.myStatisticsScreenExportToFacebookSent();
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    private void initAccountManager() {
        accountManager = AccountManager.get(getActivity());
    }

    private void checkForFacebookAccount() {
        // getAccountsByType gives an empty array, not null, when no account matches, so the length
        // test is enough.
        Account[] accounts = accountManager.getAccountsByType(getString(R.string.facebook_account_identifier));
        if(accounts.length > 0) {
            hasFacebook = true;
        }
    }

    private void hideFacebookShareMenuItem() {
        if(menu != null) {
            MenuItem shareItem = menu.findItem(R.id.action_share_facebook);
            if(shareItem != null) {
                shareItem.setVisible(false);
            }
        }
    }

    /**
     * Builds a second, offscreen list from the image layouts rather than reusing the visible one.
     * The header and footer are added before setAdapter, which older Android versions require. The
     * row count passed to the generator comes from the visible list, so with 5 rows on screen the
     * generator is told 5. A null result makes both callers stop without sharing.
     */
    private Uri getStatisticsImageUri() {
        SQAStatisticsImageGenerator emailBuilder = new SQAStatisticsImageGenerator(getActivity());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listView = (ListView) inflater.inflate(R.layout.statistics_image_list, null, false);
        View headerView = inflater.inflate(R.layout.statistics_image_header, null ,false);
        View footerView = inflater.inflate(R.layout.statistics_image_footer, null ,false);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(new StatisticsImageAdapter(getActivity()));
        return emailBuilder.generateImageOfStatistics(listView, list.getCount());
    }

    private void shareStatisticsByEmail() {
        Uri emailImageUri = getStatisticsImageUri();
        if(emailImageUri != null) {
            launchIntentShare(emailImageUri);
        }
    }

    /**
     * Launches an intent to share the statistics
     * @param emailImageUri The uri of the statistics image
     */
    private void launchIntentShare(Uri emailImageUri) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_statistics_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_statistics_email_body));
        // The PNG type and stream extra let the chooser list apps that accept an image attachment.
        // The chooser asks the user each time rather than using a default.
        emailIntent.setType("image/png");
        emailIntent.putExtra(Intent.EXTRA_STREAM, emailImageUri);
        // With this flag the share activity is cleared from the task when the task is reset from
        // the launcher, so the user comes back to the app rather than the share screen.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.share_email_intent_title)));
    }

    private void shareStatisticsToFacebook() {
        Uri emailImageUri = getStatisticsImageUri();
        if(emailImageUri != null) {
            launchIntentFacebook(emailImageUri);
        }
    }

    /**
     * Launches an Intent to share statistics image to facebook
     * @param emailImageUri The uri of the statistics image
     */
    private void launchIntentFacebook(Uri emailImageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM,emailImageUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        boolean facebookAppFound = false;
        // Lists the activities that accept this send intent. The first one whose lowercased
        // package name starts with the Facebook app's package is pinned with setPackage, which
        // skips the chooser.
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;

                break;
            }
        }

        if(!facebookAppFound) {
            // Without the app, the intent is replaced by a view intent on the web sharer with the
            // Uri appended as text, so the stream extra and flag set above are dropped.
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+emailImageUri;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        startActivity(intent);
    }
}
