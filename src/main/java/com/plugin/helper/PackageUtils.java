package com.plugin.helper;

import android.content.Context;
import android.content.Intent;

import com.renterex.autohue.R;

/**
 * Screen title of a plug-in screen opened by the host.
 */
public final class PackageUtils {

    /**
     * Puts the host's breadcrumb (extra com.twofortyfouram.locale.intent.extra.BREADCRUMB) before
     * currentCrumb; without a breadcrumb, currentCrumb alone.
     */
    public static CharSequence generateBreadcrumb(Context context, Intent intent, String currentCrumb) {
        String breadcrumb = intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB");
        if (breadcrumb == null) {
            return currentCrumb;
        }
        return context.getString(R.string.twofortyfouram_locale_breadcrumb_format, breadcrumb,
                context.getString(R.string.twofortyfouram_locale_breadcrumb_separator), currentCrumb);
    }
}
