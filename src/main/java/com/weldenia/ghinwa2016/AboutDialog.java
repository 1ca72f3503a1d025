package com.weldenia.ghinwa2016;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

//Builds the About dialog

final class AboutDialog {

    /**
     * Reads the installed package's versionName for this app's own package name. If the lookup
     * throws NameNotFoundException, the empty string is returned instead.
     */
    private static String getAppVersion(Context context) {
        String version = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The themed wrapper is used both to inflate the view and to build the dialog, so both get
        // the AboutDialog style. The getString calls still go through the plain context.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView versionText = (TextView) aboutView.findViewById(R.id.app_version);
        if (versionText != null) {
            String version = getAppVersion(context);
            // The version is put into a string resource and parsed with Html.fromHtml, so markup
            // in that resource renders rather than showing as tags. An empty version still
            // produces the line.
            versionText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, version)));
        }

        TextView developerText = (TextView) aboutView.findViewById(R.id.app_developer);
        if (developerText != null) {
            // The name is wrapped in bold tags before fromHtml, so it renders bold, and the view
            // is then made visible.
            String developedBy = context.getString(R.string.about_dialog_developed_by, "<b>Sample Studio</b>");
            developerText.setText(Html.fromHtml(developedBy));
            developerText.setVisibility(View.VISIBLE);
        }

        TextView buildText = (TextView) aboutView.findViewById(R.id.build_version);
        if (buildText != null) {
            String buildVersion = context.getString(R.string.about_dialog_build_version, "4.6.2/335");
            buildText.setText(buildVersion);
        }

        TextView copyrightText = (TextView) aboutView.findViewById(R.id.copyright);
        if (copyrightText != null) {
            String copyright = context.getString(R.string.about_dialog_copyright, "2016");
            copyrightText.setText(copyright);
        }

        View separator = aboutView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        View andromoSection = aboutView.findViewById(R.id.about_andromo);
        if (andromoSection != null) {
            andromoSection.setVisibility(View.GONE);
        }

        View andromoLogo = aboutView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = aboutView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) aboutView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        // A screen view is logged each time the dialog is built, whether or not it is later shown.
        Analytics.logScreenView();
        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // The null listener on OK means the button only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(themedContext).setTitle(title).setView(
                aboutView).setPositiveButton(android.R.string.ok, null).setIcon(
                R.drawable.ic_launcher_icon).create();

        return dialog;
    }
}
