package melvivio.stime.module.main;

import android.os.Bundle;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;

import static melvivio.stime.module.CoreTestSupport.*;
import static melvivio.stime.module.event.EventTestSupport.*;
import static melvivio.stime.bonihaniapp.AppTestSupport.callFromPage;
import static melvivio.stime.bonihaniapp.event.play.PlayActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The heart charge page, the ad purchase history and the mall: web pages opened with the member's session. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @After
    public void closeApp() {
        melvivio.stime.bonihaniapp.AppTestSupport.closeApp();
    }

    private static String loaded(android.app.Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void heartChargeAdHistoryAndMallOpenWithTheSession() throws Exception {
        BaseApp app = signInNew();
        app.putInfoToPrefDB("ziplocale", "KR");   // as sign-up keeps it
        String chat = "https://stime.example/_chat?web=auth=Cx" + app.getGSession() + ",url=";

        assertEquals(chat + "/gt/heart/kr/charge.php", loaded(open(HeartChargeActivity.class, null)));
        assertEquals(chat + "/gt/coin/kr/m_my_ad_list.php", loaded(open(AdsPurchaseHistoryActivity.class, null)));

        Bundle mall = new Bundle();
        mall.putString("thankage_mall_url", "mall.example/item/1");
        ThankageMallActivity shop = open(ThankageMallActivity.class, mall);
        assertEquals("https://mall.example/_chat?web=auth=Cx" + app.getGSession() + ",url=https://mall.example/item/1", loaded(shop));

        // The page's back button asks before it leaves the mall.
        callFromPage(shop.findViewById(R.id.webView), "backBtnByWeb");
        dialog(shop.getString(R.string.move_to_thankage_app));
        clickPositive();
        assertTrue(shop.isFinishing());
    }
}
