package com.pelmeto.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.persist.BitmapResolvMap;
import com.pelmeto.rx.RegisterSipResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A cover picture picked from the gallery is stored for the plant and shown after a restart. */
public class CoverPictureTest extends PlantTestBase.Configured {

    @Test
    public void pickedCoverIsStoredPerPlantAndShownAfterRestart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> controller = HomeTestSupport.startHome();
        HomeActivity home = controller.get();
        File picture = new File(home.getCacheDir(), "cover.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        HomeTestSupport.homeFragment(home).getView().findViewById(R.id.btn_change_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(pick);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestPlant.waitFor(() -> BitmapResolvMap.get(PelmetoConstants.PERSISTENCE_COVER_KEY, mPlant.sip()) != null);

        // Stored for this plant only.
        RegisterSipResult other = new RegisterSipResult();
        other.setCloudDomain("other.cloud.test");
        assertNull(BitmapResolvMap.get(PelmetoConstants.PERSISTENCE_COVER_KEY, other));

        controller.pause().stop().destroy();
        HomeActivity again = HomeTestSupport.startHome().get();
        ImageView cover = HomeTestSupport.homeFragment(again).getView().findViewById(R.id.home_bg_pic);
        assertNotNull(cover.getDrawable());
    }

    @Test
    public void pickerOpensOnceTheStoragePermissionIsGranted() throws Exception {
        // Location was granted before, so Home asks for nothing at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        HomeActivity home = HomeTestSupport.startHome().get();
        HomeTestSupport.homeFragment(home).getView().findViewById(R.id.btn_change_pic).performClick();
        HomeTestSupport.idle();
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // the information screen, the permission dialog

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
    }
}
