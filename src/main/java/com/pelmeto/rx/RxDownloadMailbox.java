/*
 * Downloads a plant's mailbox database and emits its local path with its MD5 hash as a Single. On
 * subscription it runs a blocking OkHttp GET through a client built for the plant, then streams
 * the body into a temp file. It copies that file over mailbox.db and mailbox.db.bak in the plant's
 * files directory and deletes the temp file. Failures are emitted as a RuntimeException whose
 * message is a wizard error code name, either timeout or generic.
 */
package com.pelmeto.rx;

import android.util.Log;
import android.util.Pair;

import com.pelmeto.util.DigestUtil;
import com.pelmeto.util.FileUtil;
import com.pelmeto.walkthrough.WalkthroughActivity;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import rx.Single;
import rx.SingleSubscriber;

public class RxDownloadMailbox implements Single.OnSubscribe<Pair<String, String>> {

    private static final String TAG = "RxDownloadMailbox";

    /**
     * Seed for the Random behind the temp file suffix.
     */
    private static final int MAGIC = 55446632;

    private String mUrl;

    private SingleSubscriber mSubs;

    private RegisterSipResult mRegisterSipResult;

    public RxDownloadMailbox(String url, RegisterSipResult registerSipResult) {
        mUrl = url;
        mRegisterSipResult = registerSipResult;
    }

    private Request getRequest() {
        return new Request.Builder()
                .url(mUrl)
                .build();
    }

    @Override
    public void call(SingleSubscriber<? super Pair<String, String>> subs) {
        mSubs = subs;

        // A fixed seed makes nextInt return the same number on every call, so the temp file name
        // is the same across runs.
        Integer rand = (new Random(MAGIC)).nextInt();

        // The file names are joined to this path directly, so it must end with a separator.
        String filesDirPath = FileUtil.getFilesDirMultiPlant(mRegisterSipResult);
        File mbxFile = new File(filesDirPath +
                "mailbox.db");
        File mbxFileBck = new File(filesDirPath +
                "mailbox.db" + ".bak");
        File tempFile = new File(filesDirPath +
                "mailbox.db" + "_" + rand);
        Log.d(TAG, "call(..) tmpFilePath=" + tempFile.getPath() + ", exists? " + tempFile.exists());

        Response response = null;
        try {
            response = executeRequest();

            if (response != null && response.isSuccessful()) {
                writeToTempFile(tempFile, response);

                // Each target is deleted, then copied from the temp file, main file first and
                // backup second.
                if (mbxFile.exists())
                    mbxFile.delete();

                FileUtil.copy(tempFile, mbxFile);

                if (mbxFileBck.exists())
                    mbxFileBck.delete();

                FileUtil.copy(tempFile, mbxFileBck);

                tempFile.delete();

                String path = mbxFile.getPath();
                // The hash is taken from the final mailbox.db, not from the temp file.
                String md5 = DigestUtil.Companion.getMd5FromFile(path);

                subs.onSuccess(new Pair<>(path, md5));

            } else {
                // A null or non-2xx response gives the generic error.
                subs.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Mailbox_error_generic.toString()));
            }

        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            subs.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Mailbox_error_timeout.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            subs.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Mailbox_error_generic.toString()));
        } finally {
            // Closes the body on every path. response stays null if execute threw.
            if (response != null && response.body() != null)
                response.body().close();
        }
    }

    /**
     * Nothing is deleted despite the log. Okio.sink opens a FileOutputStream, which overwrites any
     * existing content.
     */
    private void writeToTempFile(File tempFile, Response response) throws IOException {
        if (tempFile.exists())
            Log.d(TAG, "Deleting already present temp file " + tempFile.getPath() + " ...");
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
            try {
                sink.writeAll(response.body().source());
            } finally {
                sink.close();
            }
        } catch (NullPointerException e) {
            mSubs.onError(e);
        }
        Log.d(TAG, "Database written to temp file " + tempFile.getPath());
    }


    private Response executeRequest() throws IOException {
        Request request = getRequest();
        // A synchronous execute, so it blocks the subscribing thread.
        return getClient().newCall(request).execute();
    }

    /**
     * A client is built for each request by the factory, from this plant's registration data.
     */
    private OkHttpClient getClient() {
        return HttpClientFactory.Companion.clientSec(mRegisterSipResult);
    }
}
