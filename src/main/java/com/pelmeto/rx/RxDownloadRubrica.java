/*
 * Downloads a phonebook database file, checks it and puts it in place as rubrica.db, emitting the
 * file's path to a single subscriber. The two constructors pick the source: one builds a plain
 * HTTP address on the SIP proxy with no expected version, the other builds an HTTPS cloud address
 * and keeps the version for an MD5 check. call() streams the body into a temp file and compares
 * its MD5 when a version is set. It then backs up the current database, copies the temp file over
 * it, and restores the backup if the lengths differ. Failures reach the subscriber as
 * RuntimeExceptions, with timeouts kept apart from other errors.
 */
package com.pelmeto.rx;

import com.pelmeto.util.DigestUtil;
import com.pelmeto.util.FileUtil;
import com.pelmeto.util.UtilityKt;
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

public class RxDownloadRubrica
  implements Single.OnSubscribe<String>
{
  private static final int MAGIC = 55446633;
  private static final String TAG = "RxDownloadRubrica";
  private static final String URL_GET_RUBRICA_DB = "/rest/get_file.php?name=rubrica";
  private final OkHttpClient client;
  private String mRubricaVersion;
  private final RegisterSipResult mRegisterSipResult;
  private final String mUrl;
  private final Request req;

  public RxDownloadRubrica(RegisterSipResult registerSipResult)
  {
    // mRubricaVersion is left null here, so call() skips the MD5 comparison for this source.
    this.mUrl = ("http://" + registerSipResult.getProxy() + URL_GET_RUBRICA_DB);
    this.mRegisterSipResult = registerSipResult;
    this.req = new Request.Builder().url(this.mUrl).build();
    this.client = getClient(this.mRegisterSipResult);
    UtilityKt.logdebug(TAG, "Url: " + this.mUrl);
  }

  public RxDownloadRubrica(RegisterSipResult registerSipResult, String rubricaVersion, String digestParam)
  {
    // The version is the last path segment and also the MD5 that call() expects the downloaded
    // file to have.
    this.mUrl = ("https://" + registerSipResult.getCloudProxy() + "/phonebook/domains/" + getCloudDomainMinusCloudProxy(registerSipResult) + "/" + rubricaVersion);
    this.mRegisterSipResult = registerSipResult;
    this.mRubricaVersion = rubricaVersion;
    this.req = new Request.Builder().url(this.mUrl).build();
    this.client = getClientWithThisParamForDigest(this.mRegisterSipResult, digestParam);
    UtilityKt.logdebug(TAG, "Url: " + this.mUrl);
  }

  private String getCloudDomainMinusCloudProxy(RegisterSipResult registerSipResult)
  {
    // String.replace removes every occurrence, not only a suffix: cloud domain "d1.p1" with cloud
    // proxy "p1" gives "d1". A domain without ".p1" comes back unchanged.
    return registerSipResult.getCloudDomain().replace("." + registerSipResult.getCloudProxy(), "");
  }

  private OkHttpClient getClient(RegisterSipResult registerSipResult)
  {
    return HttpClientFactory.Companion.clientSec(registerSipResult);
  }

  private OkHttpClient getClientWithThisParamForDigest(RegisterSipResult registerSipResult, String digestParam)
  {
    return HttpClientFactory.Companion.clientSecDownloadRubricaCloud(registerSipResult, digestParam);
  }

  private void writeToTempFile(File tempFile, Response response)
    throws IOException
  {
    // Any earlier temp file is removed first, so a file left by a failed run is replaced rather
    // than appended to.
    if (tempFile.exists())
    {
      tempFile.delete();
      UtilityKt.logdebug(TAG, "tempDatabaseFile delete");
    }
    BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
    try
    {
      // writeAll drains the whole body source into the file, and the finally block closes the sink
      // even if the write throws. The response itself is closed by the caller.
      sink.writeAll(response.body().source());
    }
    finally
    {
      sink.close();
    }
    UtilityKt.logdebug(TAG, "tempDatabaseFile written to " + tempFile.getPath());
  }

  @Override
  public void call(SingleSubscriber<? super String> subscriber)
  {
    // Fixed seed, so the temp file suffix is the same on every download
    int tempSuffix = new Random(MAGIC).nextInt();
    // File names are joined to this value by plain string concatenation, so it is used exactly as
    // the path prefix.
    String filesDir = FileUtil.getFilesDirMultiPlant(this.mRegisterSipResult);
    File realDatabaseFile = new File(filesDir + "rubrica.db");
    File backupDatabaseFile = new File(filesDir + "rubrica.db.bak");
    File tempDatabaseFile = new File(filesDir + "rubrica.db_" + tempSuffix);
    UtilityKt.logdebug(TAG, "call(..)");
    try
    {
      Response response = this.client.newCall(this.req).execute();
      // On a missing or non-2xx response the response is closed and the generic rubrica error code
      // is sent.
      if ((response == null) || (!response.isSuccessful()))
      {
        if (response != null)
        {
          response.close();
        }
        subscriber.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Rubrica_error_generic.toString()));
        return;
      }
      UtilityKt.logdebug(TAG, "start");
      // The response is closed whether or not writing succeeds. A write failure falls through to
      // the generic catch below.
      try
      {
        writeToTempFile(tempDatabaseFile, response);
      }
      finally
      {
        response.close();
      }
      // The cloud phonebook version is the MD5 of the file
      if (this.mRubricaVersion != null)
      {
        // The comparison uses String.equals, so the hash and the version must match exactly,
        // including letter case.
        String md5 = DigestUtil.Companion.getMd5FromFile(tempDatabaseFile.getPath());
        if (md5 == null)
        {
          subscriber.onError(new RuntimeException("Invalid MD5 rubrica temp"));
          return;
        }
        if (!md5.equals(this.mRubricaVersion))
        {
          subscriber.onError(new RuntimeException("MD5 delle rubrica sono diversi, non continuo il processo"));
          return;
        }
      }
      // The current database is copied to the backup before it is deleted, so the length check
      // below can restore it. With no current database, no new backup is made.
      if (realDatabaseFile.exists())
      {
        if (backupDatabaseFile.exists())
        {
          backupDatabaseFile.delete();
          UtilityKt.logdebug(TAG, "backupDatabaseFile delete");
        }
        FileUtil.copy(realDatabaseFile, backupDatabaseFile);
        UtilityKt.logdebug(TAG, "realDatabaseFile copied to backupDatabaseFile");
        realDatabaseFile.delete();
        UtilityKt.logdebug(TAG, "realDatabaseFile delete");
      }
      FileUtil.copy(tempDatabaseFile, realDatabaseFile);
      UtilityKt.logdebug(TAG, "tempDatabaseFile copied to realDatabaseFile");
      // Only the byte lengths are compared. On a mismatch the new copy is dropped and whatever
      // rubrica.db.bak holds is copied back before the error is reported.
      if (tempDatabaseFile.length() != realDatabaseFile.length())
      {
        UtilityKt.logdebug(TAG, "tempDatabaseFile and realDatabaseFile are NOT equal -> ERROR");
        realDatabaseFile.delete();
        UtilityKt.logdebug(TAG, "realDatabaseFile delete");
        FileUtil.copy(backupDatabaseFile, realDatabaseFile);
        UtilityKt.logdebug(TAG, "backupDatabaseFile copied to realDatabaseFile");
        subscriber.onError(new RuntimeException("The copy of tempDatabaseFile to realDatabaseFile is INVALID"));
        return;
      }
      // The temp file is removed only on success. On error paths it stays until the next download
      // deletes it in writeToTempFile.
      tempDatabaseFile.delete();
      UtilityKt.logdebug(TAG, "tempDatabaseFile delete");
      UtilityKt.logdebug(TAG, "finish");
      UtilityKt.logdebug(TAG, "call(..) Rubrica scaricata correttamente");
      subscriber.onSuccess(realDatabaseFile.getPath());
      return;
    }
    catch (SocketTimeoutException e)
    {
      e.printStackTrace();
      subscriber.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Rubrica_error_timeout.toString()));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      subscriber.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Rubrica_error_generic.toString()));
    }
  }
}
