package de.solnenor.verflixteeins.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Donate {

    private static final String DONATE_APP = "com.example.donate";

    public static void callDonateApp(Context context) {
        // intent may be null; it is started only when isDonateAppInstalled has found it non-null
        // and resolvable.
        Intent intent =  getLaunchIntent(context);
        if (isDonateAppInstalled(context)) {
            context.startActivity(intent);
        } else {
            Uri uri = Uri.parse("market://details?id=" + DONATE_APP);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets an activity start from a context that is not an activity; NO_HISTORY
            // keeps the store page off the back stack.
            goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException ignored) {
                // no app here opens the store page
            }
        }
    }

    public static boolean isDonateAppInstalled(Context context) {
        Intent intent =  getLaunchIntent(context);
        boolean isDonateAppInstalled = false;
        if (intent != null) {
            isDonateAppInstalled = !context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        }
        return isDonateAppInstalled;
    }

    private static Intent getLaunchIntent(Context context) {
        // Returns null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(DONATE_APP);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

}
