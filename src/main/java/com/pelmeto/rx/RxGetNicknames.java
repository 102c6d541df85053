/*
 * Fetches a JSON list of nicknames from the given URL and emits it to a single subscriber. If the
 * first request gets HTTP 401, the response is closed and the request is sent once more with a
 * client freshly obtained from the factory. A successful body is parsed with Gson, entries whose
 * extension equals this account's id are removed, and each remaining entry gets the account's
 * cloud domain. Timeouts and other failures are sent as RuntimeExceptions carrying distinct wizard
 * error codes.
 */
package com.pelmeto.rx;

import com.pelmeto.walkthrough.WalkthroughActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Single;
import rx.SingleSubscriber;

public class RxGetNicknames
  implements Single.OnSubscribe<List<NicknameItem>>
{
  private Gson mGson;
  private RegisterSipResult registerSipResult;
  private String mUrl;

  public RxGetNicknames(String url, RegisterSipResult registerSipResult)
  {
    this.mUrl = url;
    this.mGson = new GsonBuilder()
      .create();
    this.registerSipResult = registerSipResult;
  }

  private Request getRequest()
  {
    return new Request.Builder().url(this.mUrl).build();
  }

  @Override
  public void call(SingleSubscriber<? super List<NicknameItem>> subscriber)
  {
    try
    {
      // The client comes from the factory on every attempt instead of being stored, so the retry
      // below also calls clientSec again.
      Response response = getClient(this.registerSipResult).newCall(getRequest()).execute();
      // Retry once when the first request is rejected with 401
      if ((response != null) && (response.code() == 401))
      {
        response.close();
        response = getClient(this.registerSipResult).newCall(getRequest()).execute();
      }
      if ((response != null) && (response.isSuccessful()))
      {
        // body().string() reads and closes the body. The anonymous TypeToken keeps the generic
        // List<NicknameItem> type for Gson. A parse or null-list failure ends in the generic
        // catch.
        List<NicknameItem> validNicknames = removeInvalidNicknames((List)this.mGson.fromJson(response.body().string(), new TypeToken<List<NicknameItem>>(){}.getType()));
        List<NicknameItem> nicknames = new ArrayList<>();
        for (NicknameItem nickname : validNicknames)
        {
          // Every kept entry is stamped with the same cloud domain taken from the registration
          // result.
          nickname.setmCloudDomain(this.registerSipResult.getCloudDomain());
          nicknames.add(nickname);
        }
        subscriber.onSuccess(nicknames);
      }
      else
      {
        if (response != null)
        {
          response.close();
        }
        subscriber.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Nicknames_error_generic.toString()));
      }
    }
    catch (SocketTimeoutException e)
    {
      e.printStackTrace();
      subscriber.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Nicknames_error_timeout.toString()));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      subscriber.onError(new RuntimeException(WalkthroughActivity.ErrorCodeWizard.Nicknames_error_generic.toString()));
    }
  }

  private OkHttpClient getClient(RegisterSipResult registerSipResult)
  {
    return HttpClientFactory.Companion.clientSec(registerSipResult);
  }

  // Drops the entries whose extension is this device's own id
  private List<NicknameItem> removeInvalidNicknames(List<NicknameItem> nicknames)
  {
    List<NicknameItem> validNicknames = new ArrayList<>();
    for (int i = 0; i < nicknames.size(); i++)
    {
      // The match is exact string equality between the entry's ext and the registration id. An
      // entry with ext "101" is dropped when the id is "101" and kept when it is "1010".
      if (!nicknames.get(i).getExt().equals(this.registerSipResult.getId())) {
        validNicknames.add(nicknames.get(i));
      }
    }
    return validNicknames;
  }
}
