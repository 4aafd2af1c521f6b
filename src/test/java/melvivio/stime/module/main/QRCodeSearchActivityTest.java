package melvivio.stime.module.main;

import android.content.Intent;
import android.graphics.PointF;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;

/** Reached from SearchActivity only; its test starts it by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeSearchActivityTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    @Test
    public void invitationCodeOpensTheCampAndOtherCodesAreRefused() throws Exception {
        signIn("alice@stime.example", "alice1234");
        // A device with a back camera.
        org.robolectric.Shadows.shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
        QRCodeSearchActivity scan = open(QRCodeSearchActivity.class, null);
        Field f = QRCodeReaderView.class.getDeclaredField("mOnQRCodeReadListener");
        f.setAccessible(true);
        QRCodeReaderView.OnQRCodeReadListener camera = (QRCodeReaderView.OnQRCodeReadListener) f.get(scan.findViewById(R.id.readerView));

        camera.onQRCodeRead("https://example.org/camp/1", new PointF[0]);
        waitForToast(scan.getString(R.string.not_invite_link));

        camera.onQRCodeRead("https://invite-host.example/camp/1", new PointF[0]);
        idle();
        Intent camp = started(scan);
        assertEquals(CampMainActivity.class, camp.getBundleExtra("message").getSerializable("targetCls"));
        assertEquals("1", ((Camp) camp.getBundleExtra("message").getSerializable("camp")).getCampCode());
    }
}
