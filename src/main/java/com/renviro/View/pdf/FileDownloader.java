/*
 * Downloads a URL into a file with HttpURLConnection, following 301 and 302 redirects by hand and
 * then streaming the body to disk.
 */
package com.renviro.View.pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * 512 KiB read buffer.
     */
    private static final int BUFFER_SIZE = 1024 * 512;

    public static void downloadFile(String fileUrl, File outputFile) throws Exception {
        // Each pass opens one connection; a redirect replaces fileUrl and loops again, any other
        // status falls through to reading the body.
        while (true) {
            HttpURLConnection urlConnection = (HttpURLConnection)new URL(fileUrl).openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            // redirects are followed manually below
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty ( "User-Agent", "Mozilla/5.0..." );

            // Only 301 and 302 are followed; other statuses, including 303 and 307, go straight to
            // getInputStream, which throws for error codes such as 404.
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {

                String location = urlConnection.getHeaderField("Location");
                urlConnection.disconnect();
                URL base = new URL(fileUrl);
                // Resolved as sent, so percent escapes and plus signs reach the next request unchanged.
                URL next = new URL(base, location);  // Deal with relative URLs
                fileUrl = next.toExternalForm();
                continue;
            }

            // The output file is truncated and rewritten; both streams close even if a read fails,
            // and the exception reaches the caller.
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutput = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bufferLength = 0;

                while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
            }
            break;
        }
    }
}
