package com.valrovan.sdk.oknet;

import com.valrovan.sdk.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载 (更新包): resumable downloads with progress.
 */
public class OkHttpDownloader {
    private static final String TAG = "OkHttpDownloader";

    /**
     * Download progress, called on the download's worker thread.
     */
    public interface ProgressListener {
        /** The answer arrived; contentLength = bytes still to come (-1 when unknown). */
        void onPreExecute(long contentLength);

        /** bytesRead = bytes received since the start point; done is true once, at the end. */
        void update(long bytesRead, boolean done);

        void onError(String error);
    }

    /**
     * Downloads url into saveFile. download(startPoint) asks for the bytes from startPoint on (a
     * Range request) and writes them at that offset of saveFile, so a paused or broken download goes
     * on from where it stopped; pause() cuts the transfer without an error.
     */
    public static class ProgressDownloader {
        private final String mUrl;
        private final File mSaveFile;
        private final ProgressListener mListener;
        private volatile Call mCall;
        private volatile boolean mPaused;

        public ProgressDownloader(String url, File saveFile, ProgressListener listener) {
            mUrl = url;
            mSaveFile = saveFile;
            mListener = listener;
        }

        public void download(long startPoint) {
            // A negative start point is treated as 0.
            final long start = startPoint < 0 ? 0 : startPoint;
            // The flag is reset so that a downloader can run again after pause().
            mPaused = false;
            Request.Builder builder;
            try {
                builder = new Request.Builder().url(mUrl);
            } catch (RuntimeException e) {
                error("bad url: " + mUrl);
                return;
            }
            // A Range header is sent only when resuming, so start 0 asks for the whole file.
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            final Call call = OkHttpAsyncTask.client().newCall(builder.build());
            mCall = call;
            // Each download gets a thread of its own, not the request pool.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    transfer(call, start);
                }
            }, "ProgressDownloader");
            worker.start();
        }

        public void pause() {
            mPaused = true;
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }

        private void transfer(Call call, long start) {
            Response response = null;
            RandomAccessFile out = null;
            try {
                response = call.execute();
                if (!response.isSuccessful()) {
                    error("HTTP " + response.code() + " " + response.message());
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    error("empty answer");
                    return;
                }
                // 206: the server sent the bytes from start on; 200: it sent the whole file
                long offset = response.code() == HttpURLConnection.HTTP_PARTIAL ? start : 0;
                // With 206 this is the bytes still to come. With 200 it is the whole file.
                mListener.onPreExecute(body.contentLength());
                File parent = mSaveFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                out = new RandomAccessFile(mSaveFile, "rw");
                // Bytes before the offset stay as they are in the file.
                out.seek(offset);
                InputStream in = body.byteStream();
                byte[] buffer = new byte[16 * 1024];
                long position = offset;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked after each read, so a pause leaves the file as written,
                    // with neither onError nor done.
                    if (mPaused) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    position += n;
                    // The count is measured from the requested start, not from the offset.
                    mListener.update(position - start, false);
                }
                if (mPaused) {
                    return;
                }
                // This cuts off bytes of an older, longer file that lie beyond what this answer
                // wrote.
                out.setLength(position);
                out.close();
                out = null;
                // done comes only after the file is closed, so the listener can read the complete
                // file.
                mListener.update(position - start, true);
            } catch (IOException e) {
                // pause() cancels the call, which throws here. That failure is not reported.
                if (!mPaused) {
                    error(e.getMessage() == null ? e.toString() : e.getMessage());
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                if (response != null) {
                    response.close();
                }
            }
        }

        private void error(String message) {
            LogUtil.Info.e(TAG, "download " + mUrl + " failed: " + message);
            mListener.onError(message);
        }
    }
}
