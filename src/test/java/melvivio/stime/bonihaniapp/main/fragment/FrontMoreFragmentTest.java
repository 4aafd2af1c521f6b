package melvivio.stime.bonihaniapp.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import melvivio.stime.Wait;
import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.CoreTestSupport;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.account.WithdrawalActivity;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.TyaInfoActivity;
import melvivio.stime.module.main.TyaPreferencesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static melvivio.stime.module.event.EventTestSupport.idle;
import static melvivio.stime.module.event.EventTestSupport.signIn;
import static melvivio.stime.module.event.EventTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrontMoreFragmentTest {

    @After
    public void closeApp() {
        AppTestSupport.closeApp();
    }

    private static FrontPageActivity moreTab() {
        signIn("alice@stime.example", "alice1234");
        FrontPageActivity front = AppTestSupport.frontPage();
        front.moveToTab(FrontPageActivity.MORE_F);
        idle();
        return front;
    }

    private static String serverPhoto() {
        Map<String, Object> alice = standin.Servers.store().member("alice@stime.example");
        return String.valueOf(alice.get("photo"));
    }

    private static void photoMenu(FrontPageActivity front, int item) {
        front.findViewById(R.id.profileChangeBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void profilePhotoIsPickedCroppedUploadedAndDeleted() throws Exception {
        FrontPageActivity front = moreTab();
        shadowOf(front.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        photoMenu(front, 0);
        Intent pick = Wait.started(front);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(front.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(front).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = Wait.started(front);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        okButton(cropper).performClick();
        shadowOf(front).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(() -> serverPhoto().endsWith("/gt_AL1001.jpg"));

        photoMenu(front, 2);
        waitFor(() -> serverPhoto().isEmpty());
    }

    private static View okButton(Activity a) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void buttonsOpenAccountScreensAndLogoutSignsOut() {
        FrontPageActivity front = moreTab();
        int[] buttons = {R.id.moveToProfilePageBtn, R.id.preferences, R.id.infoBtn, R.id.withdrawalBtn};
        Class<?>[] screens = {AccountSettingActivity.class, TyaPreferencesActivity.class, TyaInfoActivity.class, WithdrawalActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            front.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), Wait.started(front).getComponent().getClassName());
        }
        // alice signed up with her email: with the join type the server holds, her email and password rows show.
        CoreTestSupport.assertEmailAccountRows((BaseApp) front.getApplication());

        front.findViewById(R.id.logoutBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Wait.started(front).getComponent().getClassName());
        assertNull(((BaseApp) front.getApplication()).getInfoFromPrefDB("email"));
    }
}
