/*
 * Request body that streams a file to OkHttp in 2048-byte chunks and reports upload progress to an
 * UploadCallbacks listener on the main thread. writeTo runs on the sending thread and posts one
 * ProgressUpdater per chunk through a main-looper Handler, tagging progress with the message id
 * given at construction.
 */
package com.example.care24.bridge.Retro;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ImageUploadObserval extends RequestBody {
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private File mFile;
    private UploadCallbacks mListener;
    private String messageID;
    private String mPath;

    public ImageUploadObserval(File file, UploadCallbacks listener, String messageID) {
        mFile = file;
        this.mListener = listener;
        this.messageID =messageID;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() throws IOException {
        // Returning the real length lets OkHttp send a fixed Content-Length, so writeTo must write
        // exactly this many bytes and the file must not change during the upload.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            // Progress counts the bytes read so far and is posted before that chunk is written;
            // for an empty file the loop never runs and no callback fires.
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;

//              update progress on UI thread
                handler.post(new ProgressUpdater(uploaded, fileLength));

                sink.write(buffer, 0, read);
            }
        } finally {
            // Closed in finally so the file handle is released even when a sink write throws.
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;

        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // Equality picks onFinish; otherwise the percentage is computed in long, then cast. A
            // 5000-byte file gives 40, then 81, then onFinish.
            if (mUploaded == mTotal) {
                mListener.onFinish();
            } else {
                mListener.onProgressUpdate((int) (100 * mUploaded / mTotal),messageID);
            }
        }
    }

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, String messageID);
        void onError();
        void onFinish();
    }
}
