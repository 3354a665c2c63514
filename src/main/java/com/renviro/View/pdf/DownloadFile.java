/*
 * Background task that stores a PDF in a "pdfs" folder under the app's internal files directory
 * and reports the file's path. If a file of that name already exists it is reused without
 * downloading; otherwise an empty file is created and FileDownloader fills it from the URL. Both
 * Callback methods are called from doInBackground, on the worker thread, so receivers must switch
 * to the UI thread before touching views.
 */
package com.renviro.View.pdf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadFile extends AsyncTask<Void, Void, Void> {

    public static final String TAG = DownloadFile.class.getSimpleName();

    private final String fileUrl;
    private final String fileName;
    private final String downloadFolder;
    private final Context context;
    private final Callback callback;

    public DownloadFile(Callback callback, String fileUrl, String fileName, String downloadFolder, Context context) {
        this.callback = callback;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.downloadFolder = downloadFolder;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Environment.getExternalStorageDirectory()
                .toString();

        Context appContext = context.getApplicationContext();

        File folder = new File(appContext.getFilesDir().getPath(), "pdfs");
        folder.mkdirs();

        // The name alone is the cache key: a different URL under an existing name returns the old
        // file.
        File pdfFile = new File(folder, fileName);

        if (!pdfFile.exists()) {
            try {
                pdfFile.createNewFile();
                FileDownloader.downloadFile(fileUrl, pdfFile);
            } catch (final Exception e) {
                Log.d(TAG, "Error Downloading file", e);
                // Drop the partial file so a later attempt downloads it again
                pdfFile.delete();
                callback.downloadError();
                return null;
            }
        }

        Log.i("download", "file: " + pdfFile.getAbsolutePath());

        callback.downloadComplete(pdfFile.getAbsolutePath());

        return null;
    }

    public interface Callback {

        void downloadComplete(String filePath);

        void downloadError();
    }
}
