/*
 * Builds one DownloadManager request from the arguments and hands it to the system download
 * service, returning the id that the system tracks the download under.
 */
package com.ralritec.flashfilmshd.Utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Downloads a file through Android's DownloadManager into the app's Downloads folder.
 */
public class ImdDownloadUtils {

    /**
     * A null fileName is guessed from the url, a null description or mimeType is left out.
     */
    public static long downloadFile(Activity activity, String url, String fileName, String title, String description,
                                    String mimeType, boolean showNotification, boolean allowedOverMetered) {
        // Without a name, one is guessed from the url and the mime type, so the destination set
        // below always has a file name.
        if (fileName == null) {
            fileName = URLUtil.guessFileName(url, null, mimeType);
        }
        // The file goes to the Downloads directory under this app's external files dir. With
        // showNotification set, a notification shows progress and stays after completion;
        // otherwise it is hidden.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setAllowedOverMetered(allowedOverMetered)
                .setNotificationVisibility(showNotification
                        ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
        if (description != null) {
            request.setDescription(description);
        }
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once while the system service does the download, and the returned id
        // can later query or cancel it.
        return downloadManager.enqueue(request);
    }
}
