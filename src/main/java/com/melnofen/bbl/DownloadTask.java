/*
 * Streams one URL to a file in the download folder on a background thread and reports percent
 * progress on the button that started it. The constructor disables the button and starts the task
 * itself, so callers only construct it. onPostExecute re-enables the button, restores its text and
 * shows the saved path or a failure.
 */
package com.melnofen.bbl;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one video into the download folder, showing the progress on the button that started
 * it and the result in a toast.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private final Context context;
    private final Button button;
    private final CharSequence buttonText;

    public DownloadTask(Context context, Button button, String url) {
        this.context = context;
        this.button = button;
        this.buttonText = button.getText();
        button.setEnabled(false);
        execute(url);
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // This is -1 when the server sends no length; then no progress is published and the
            // button keeps its text until the end.
            int length = connection.getContentLength();
            // The file is named after the last segment of the URL path, so a later download with
            // the same name overwrites it.
            File file = new File(NewVideoPlayer.getDownloadFilePath(), new File(url.getPath()).getName());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // done is a long, so done * 100 cannot overflow; e.g. 4096 of 8192 bytes gives
                    // 50.
                    if (length > 0)
                        publishProgress((int) (done * 100 / length));
                }
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any error becomes null, which onPostExecute reports as a failed download.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        button.setText("Downloading " + progress[0] + "%");
    }

    @Override
    protected void onPostExecute(String path) {
        button.setEnabled(true);
        button.setText(buttonText);
        Toast.makeText(context, path == null ? "Download failed" : "Saved to " + path, Toast.LENGTH_LONG).show();
    }
}
