/*
 * Hands a video link and title to the Web Video Caster app for playback on a TV. When that app is
 * absent, it shows a French dialog explaining what to install, with a button that opens the app's
 * store page.
 */
package com.ralritec.flashfilmshd.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class WebVideoCastUtils {

    public static void castToTv(final Activity activity, String link, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(link);
        intent.setDataAndType(uri, "video/*");
        // Pinning the package means no other player can take the intent, so if that app is
        // missing, startActivity throws ActivityNotFoundException and the dialog below is shown.
        intent.setPackage("com.instantbits.cast.webvideo");
        intent.putExtra("title", title);
        intent.putExtra("secure_uri", true);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final String appPackageName = "com.instantbits.cast.webvideo";
            builder.setMessage("Pour caster avec cette option vous devez installer l'application \"Web Video Caster\" sur votre téléphone et aussi \"Web Video Caster Receiver\" sur votre Smart TV. \n\n" +
                    " NB : Assurez-vous que votre Smart TV est connecté sur le même réseau Wifi que votre Téléphone.")
                    .setPositiveButton("Installer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                            // The market: scheme asks an installed store app to open the caster's
                            // listing.
                            storeIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                            activity.startActivity(storeIntent);
                        }
                    });
            builder.show();
        }
    }
}
