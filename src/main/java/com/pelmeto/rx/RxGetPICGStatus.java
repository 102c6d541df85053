/*
 * Fetches a status document from the given URL and emits it as a PICGStatus to a single
 * subscriber. The request is retried once with a new factory client if the first answer is HTTP
 * 401. The body is parsed by a Gson instance that has the nested deserializer registered, which
 * turns a top-level JSON array into a PICGStatus holding one PICGParam per element.
 */
package com.pelmeto.rx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Single;
import rx.SingleSubscriber;

public class RxGetPICGStatus
  implements Single.OnSubscribe<PICGStatus>
{
  private Gson mGson;
  private RegisterSipResult mRegisterSipResult;
  private String mUrl;

  public RxGetPICGStatus(String url, RegisterSipResult registerSipResult)
  {
    this.mUrl = url;
    // Registering the adapter makes fromJson(body, PICGStatus.class) go through
    // PICGStatusDeserializer instead of reflective field mapping.
    this.mGson = new GsonBuilder().registerTypeAdapter(PICGStatus.class, new PICGStatusDeserializer()).create();
    this.mRegisterSipResult = registerSipResult;
  }

  private Request getRequest()
  {
    return new Request.Builder().url(this.mUrl).build();
  }

  @Override
  public void call(SingleSubscriber<? super PICGStatus> subscriber)
  {
    try
    {
      Response response = getClient(this.mRegisterSipResult).newCall(getRequest()).execute();
      // Retry once when the first request is rejected with 401
      if ((response != null) && (response.code() == 401))
      {
        response.close();
        response = getClient(this.mRegisterSipResult).newCall(getRequest()).execute();
      }
      if ((response != null) && (response.isSuccessful()))
      {
        // string() reads the whole body and closes it, so the success branch needs no explicit
        // close.
        String body = response.body().string();
        subscriber.onSuccess(this.mGson.fromJson(body, PICGStatus.class));
      }
      else
      {
        if (response != null)
        {
          response.close();
        }
        subscriber.onError(new RuntimeException("Invalid response"));
      }
    }
    catch (Exception e)
    {
      // Unlike the other requests here, exceptions, timeouts included, reach the subscriber
      // unchanged rather than being mapped to wizard error codes.
      subscriber.onError(e);
    }
  }

  private OkHttpClient getClient(RegisterSipResult registerSipResult)
  {
    return HttpClientFactory.Companion.clientSec(registerSipResult);
  }

  public static class PICGStatusDeserializer
    implements JsonDeserializer<PICGStatus>
  {
    @Override
    public PICGStatus deserialize(JsonElement element, Type type, JsonDeserializationContext context)
    {
      List<PICGStatus.PICGParam> params = new ArrayList<>();
      // Only a JSON array is accepted. An object body throws with a message naming its element
      // class, and the exception is caught in call() and sent to the subscriber.
      if (!element.isJsonArray()) {
        throw new RuntimeException("Unexpected JSON type: " + element.getClass());
      }
      for (JsonElement paramElement : element.getAsJsonArray())
      {
        // Each array element is deserialized through the context into a PICGParam, so an empty
        // array yields a status with an empty list.
        params.add((PICGStatus.PICGParam)context.deserialize(paramElement, PICGStatus.PICGParam.class));
      }
      PICGStatus status = new PICGStatus();
      status.setParams(params);
      return status;
    }
  }
}
