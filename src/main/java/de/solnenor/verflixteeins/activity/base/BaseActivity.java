/*
 * Shared base for the app's activities. On create it fetches the system vibrator and builds a
 * Settings object. On each resume it builds Settings again and keeps the soft keyboard hidden.
 * Subclasses call the three vibrate helpers for a 150 ms pulse, a delayed double pulse or a 750 ms
 * pulse; each uses the effect API on Android 8.0 and later and the older duration or pattern call
 * before that. about() shows a dialog with the version name, version code and extra HTML text
 * whose links can be clicked.
 */
package de.solnenor.verflixteeins.activity.base;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.solnenor.verflixteeins.R;
import de.solnenor.verflixteeins.settings.Settings;

public abstract class BaseActivity extends AppCompatActivity {
    protected Vibrator vibrator;
    protected Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        settings = new Settings(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A fresh Settings is built on every resume, so code that reads settings after a resume
        // gets a new instance rather than the one made in onCreate.
        settings = new Settings(getApplicationContext());
    }

    protected void vibrateShort() {
        // vibrator is null when getSystemService returns no service; each helper then does
        // nothing.
        if (vibrator == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(150);
        }
    }

    protected void vibrateDouble() {
        if (vibrator == null)
            return;
        // Starts 100 ms later. Pattern: no initial wait, 100 ms on, 100 ms off, 100 ms on; -1 plays
        // it once without repeating.
        new Handler().postDelayed(() -> {
            long[] pattern = {0, 100, 100, 100};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                vibrator.vibrate(pattern, -1);
            }
        }, 100);
    }

    protected void vibrateLong() {
        if (vibrator == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(750, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(750);
        }
    }

    protected void about() {
        PackageInfo pInfo;
        // Any exception in the package lookup or the dialog setup is swallowed, and nothing is
        // reported.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The long version code is cast to int, which keeps only its low 32 bits.
                version = (int) pInfo.getLongVersionCode();
            } else {
                version = pInfo.versionCode;
            }
            // With versionName 1.2 and version code 12, the text is the version label, then " 1.2
            // (12)", then the tester text. The whole string is parsed as HTML below.
            String info = getString(R.string.version) + " " + pInfo.versionName + " (" + version + ")";
            info += getString(R.string.info_tester);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(Html.fromHtml(info))
                    .setPositiveButton(android.R.string.yes, (dialog1, which) -> dialog1.dismiss())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
            // The message view is looked up only after show(), because the dialog's views exist
            // only once it is shown. LinkMovementMethod makes the links in the HTML clickable.
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
        }
    }
}
