/*
 * Produces a bitmap for an image key, using a Realm cache keyed by the transformed key and the
 * account's cloud domain. A cached, loaded record is decoded from its stored bytes. Otherwise the
 * image at the URI is decoded and center-cropped to the target view's measured size. A freshly
 * built bitmap is written to Realm only when no record existed. makeObservable wraps an instance
 * through RxUtil with the application context.
 */
package com.pelmeto.rx;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.pelmeto.Pelmeto;
import com.pelmeto.persist.BitmapResolvMap;
import com.pelmeto.persist.Persistence;
import com.pelmeto.util.BitmapUtil;
import com.pelmeto.util.RxUtil;

import io.realm.Realm;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxLoadPictureCacheFirst
  implements Callable<Bitmap>
{
  private static final String TAG = "RxLoadPictureCacheFirst";
  private Context mContext;
  private String mKey;
  private RegisterSipResult mRegisterSipResult;
  private ImageView mTarget;
  private Uri mUri;

  public RxLoadPictureCacheFirst(Context context, String uri, ImageView target, String key, RegisterSipResult registerSipResult)
  {
    this.mContext = context;
    this.mUri = Uri.parse(uri);
    this.mTarget = target;
    this.mKey = key;
    this.mRegisterSipResult = registerSipResult;
  }

  private void commitToRealm(final Bitmap bitmap, final String key)
  {
    Log.d(TAG, String.format("Saving bitmap to realm [key=\"%s\"]", key));
    // The write runs in a Realm transaction. copyToRealmOrUpdate inserts the record or updates an
    // existing one instead of failing on it.
    Persistence.getRealm().executeTransaction(new Realm.Transaction()
    {
      @Override
      public void execute(Realm realm)
      {
        realm.copyToRealmOrUpdate(BitmapResolvMap.forObject(bitmap, key, RxLoadPictureCacheFirst.this.mRegisterSipResult));
      }
    });
  }

  private BitmapResolvMap getCachedResolvMap(String key, RegisterSipResult registerSipResult)
  {
    Log.d(TAG, String.format("Looking for saved bitmap resolv map [key=\"%s\"]", BitmapResolvMap.transformKeyForSearch(key, registerSipResult)));
    // Both the transformed key and the cloud domain must match. findFirst gives null when no
    // record does, which call() treats as a cache miss.
    return Persistence.getRealm().where(BitmapResolvMap.class).equalTo("key", BitmapResolvMap.transformKeyForSearch(key, registerSipResult)).equalTo("mCloudDomain", registerSipResult.getCloudDomain()).findFirst();
  }

  public static Observable<Bitmap> makeObservable(String uri, ImageView target, String key, RegisterSipResult registerSipResult)
  {
    return RxUtil.makeObservable(new RxLoadPictureCacheFirst(Pelmeto.getAppContext(), uri, target, key, registerSipResult));
  }

  @Override
  public Bitmap call()
    throws Exception
  {
    BitmapResolvMap cachedResolvMap = getCachedResolvMap(this.mKey, this.mRegisterSipResult);
    String cacheState = (cachedResolvMap == null) ? "Cache miss" : "Cache hit";
    Log.d(TAG, String.format(cacheState + " [key=\"%s\"]", this.mKey));
    Bitmap bitmap;
    // A record that exists but is not loaded is also served by decoding the URI. Because the
    // record is non-null, that bitmap is not saved below.
    if ((cachedResolvMap != null) && (cachedResolvMap.isLoaded()))
    {
      bitmap = BitmapUtil.getBitmapFromByteArray(cachedResolvMap.getBytes());
    }
    else
    {
      // The crop size is the target view's measured width and height at the time call() runs.
      bitmap = BitmapUtil.scaleCenterCrop(this.mContext, this.mUri, this.mTarget.getMeasuredWidth(), this.mTarget.getMeasuredHeight());
    }
    // Only a bitmap that was not cached yet is saved
    if ((cachedResolvMap == null) && (bitmap != null))
    {
      commitToRealm(bitmap, this.mKey);
    }
    return bitmap;
  }
}
