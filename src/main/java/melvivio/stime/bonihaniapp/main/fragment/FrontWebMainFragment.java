/*
 * Shows the app's main home page in a WebView and lets that page drive native navigation through a
 * JavaScript bridge registered as "GTApp". The page URL comes from the app's metadata; when
 * metadata is missing the fragment asks the app to load it and sets no URL in that call. The page
 * reports a room id with setEvent, and the fragment fetches the matching Event over HTTP and
 * stores it both in its own field and in the app. moveEvent then opens the play screen from that
 * cached Event. campInfoLoad fetches a camp and opens its post editor only when the current user
 * is a member.
 */
package melvivio.stime.bonihaniapp.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.CampPostEditActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class FrontWebMainFragment extends Fragment {
    private FrontPageActivity mActivity;
    private View rootArea;
    private WebView homepageWebView;
    private int actionBarHeight;
    private STimeApp mApp;
    /**
     * Camp parsed from the latest successful campInfoLoad response; it is handed to the post edit
     * screen.
     */
    private Camp postCamp;
    /**
     * Despite its name, this holds a FrontPageActivity read from a static field; init registers
     * this fragment with it.
     */
    private FrontPageActivity frontMainFrag;
    /**
     * Starts as the app's cached event and is replaced by each successful refresh; while it is
     * non-null, setEvent skips the network and moveEvent navigates directly.
     */
    private Event event;

    /**
     * init must run first because every later step and the metadata check use mActivity and mApp.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.front_web_main_fragment, container, false);

        init();
        bindUIComponents(view);
        bindListeners();

        if (mApp.metaDataExist()) {
            homepageWebView.loadUrl(BaseApp.getMetaData().getMainHomePageUrl());
        } else {
            mApp.loadMetaData();
        }

        return view;
    }

    /**
     * Both casts throw ClassCastException if the fragment is hosted by another activity or
     * application class.
     */
    private void init() {
        mActivity = (FrontPageActivity) getActivity();
        mApp = (STimeApp) mActivity.getApplication();

        TypedValue tv = new TypedValue();
        // resolveAttribute fills tv with the resource id of the theme's action bar size, and
        // getDimensionPixelSize converts that dimension to pixels.
        mActivity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        frontMainFrag = FrontPageActivity.frontMainFrag;
        frontMainFrag.putFragment(this);
        event = mApp.getEvent();
    }

    public void setTopFragment() {
        mApp.setTopFragment(this);
    }

    private void bindUIComponents(View view) {
        rootArea = view.findViewById(R.id.rootArea);

        homepageWebView = view.findViewById(R.id.homepageWebView);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of passing
        // URLs to an external browser.
        homepageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // JavaScript must be on for the bridge; the page calls the IWeb methods as
        // GTApp.name(...).
        homepageWebView.getSettings().setJavaScriptEnabled(true);
        homepageWebView.addJavascriptInterface(new IWeb(), "GTApp");
        // Wide viewport together with overview mode scales the page so its full width fits the
        // screen.
        homepageWebView.getSettings().setUseWideViewPort(true);
        homepageWebView.getSettings().setLoadWithOverviewMode(true);
        homepageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        homepageWebView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView the alert is handled, and the page's script stays
            // blocked until result is confirmed (OK) or cancelled (back or outside touch).
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.alert))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }


        });
    }

    /**
     * Posts mode=roomInfo and roomNo to the event action URL with the session cookie; success only
     * stores the Event and does not navigate. Nothing is sent when metadata is absent.
     */
    private void refresh(String roomNo){
        if (!Util.isNetworkAvailable(mActivity)) {
            mActivity.toast(R.string.plz_check_network);
            return;
        }

        if (mApp.metaDataExist()) {
            final String url = STimeApp.getMetaData().getEventActionUrl();

            // The anonymous TypeToken subclass captures the generic HashMap type so the response
            // is parsed as a map.
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // Flat key/value array: even indexes are keys and odd indexes are values, so params[1]
            // is the mode used in error logs.
            String params[] = {"mode", "roomInfo", "roomNo", roomNo};

            new HttpAsyncTask().run(url, params, Util.getAuthCookie(mApp.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String responseString) {
                    // Any cast or Event construction failure is reported only as a connection
                    // toast.
                    try {
                        HashMap<String, Object> responseData = (HashMap<String, Object>) result;
                        event = new Event(responseData);

                        mApp.setEvent(event);

                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                    }
                }

                @Override
                public void errorLog(String stackTraceMsg, String responseString) {
                    mApp.saveErrorLog(mActivity, responseString, url, params[1], stackTraceMsg);
                }

                @Override
                public void error() {
                    mActivity.toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void failed() {
                }
            });
        }
    }

    /**
     * Sends mode=cafe with the camp number and code. An OK header opens MainActivity targeting
     * CampPostEditActivity with request code 11, but only for members; non-members get no
     * feedback.
     */
    public void campInfoLoad(final Camp camp) {
        if (!Util.isNetworkAvailable(mActivity)) {
            mActivity.toast(R.string.plz_check_network);
            return;
        }
        // Clears a retry snackbar left by an earlier attempt before a new one can appear.
        mActivity.dismissSnackbar();

        if (mApp.metaDataExist()) {
            final String url = BaseApp.getMetaData().getCampActionUrl();

            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            String params[] = {"mode", "cafe", "cafeNo", camp.getNo(), "cafe_code", camp.getCampCode()};

            new HttpAsyncTask().run(url, params, Util.getAuthCookie(mApp.getGSession()), -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object result, String responseString) {
                    try {
                        HashMap<String, Object> responseData = (HashMap<String, Object>) result;
                        // A missing header throws NullPointerException here, which the catch
                        // routes to error() and errorLog.
                        if (responseData.get("header").equals("OK")) {
                            postCamp = new Camp((HashMap<String, Object>) responseData.get("content"));

                            if (postCamp.isMemberMe()) {
                                Bundle extras = new Bundle();
                                extras.putSerializable("targetCls", CampPostEditActivity.class);
                                extras.putSerializable("camp", postCamp);
                                extras.putInt("requestCode", 11);
                                extras.putBoolean("specificPost", true);
                                mActivity.push(MainActivity.class, extras, "message");
                            }
                        } else {
                            // Any header other than OK shows the failure snackbar and logs the
                            // whole response map.
                            failed();
                            errorLog(String.valueOf(responseData), responseString);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), responseString);
                    }
                }

                @Override
                public void errorLog(String stackTraceMsg, String responseString) {
                    mApp.saveErrorLog(mActivity, responseString, url, params[1], stackTraceMsg);
                }

                @Override
                public void error() {
                    // The indefinite snackbar stays until its action is used. Retry restarts the
                    // app at the intro screen after clearing activities and stopping background
                    // clients, rather than retrying this request.
                    mActivity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mApp.clearActivityPool();
                            mApp.stopGtimeClient();
                            mApp.stopUcheck();
                            mActivity.move(mApp.getIntroClass());
                        }
                    });
                }

                @Override
                public void failed() {
                    mActivity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mApp.clearActivityPool();
                            mApp.stopGtimeClient();
                            mApp.stopUcheck();
                            mActivity.move(mApp.getIntroClass());
                        }
                    });
                }
            });
        } else {
            // Without metadata, retry calls campInfoLoad again with the same camp.
            mActivity.indefiniteSnackbar(rootArea, R.string.info_get_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    campInfoLoad(camp);
                }
            });
        }
    }

    private void bindListeners() {
    }


    /**
     * Last room id reported by the page; moveEvent passes it to refresh when no event is cached.
     */
    private String eventNo = "";

    private class IWeb {
        // GTApp.setEvent('roomID')
        @JavascriptInterface
        public void setEvent(String roomID) {
            // eventNo is always updated, but a fetch happens only while no event is cached, so
            // later calls with another id keep the current event.
            eventNo = roomID;
            if (event == null) {
                refresh(roomID);
            }
        }

        // GTApp.moveToYoutube()
        @JavascriptInterface
        public void moveToYoutube() {
            // Asks for confirmation first, and then opens a fixed channel address with ACTION_VIEW
            // in whichever app handles it.
            final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

            alert.setTitle(getString(R.string.alert));
            alert.setMessage("뭐든지 해결단 공식 채널로 이동하시겠습니까?");
            alert.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")));

                        }
                    });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }

        @JavascriptInterface
        public void moveEvent() {
            Debug.log("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
            // With a cached event, it is written back to the app and MainActivity is pushed with
            // PlayActivity as target. Otherwise refresh runs with eventNo, and the page must call
            // moveEvent again after the fetch completes.
            if (event != null) {
                mApp.setEvent(event);
                Bundle extras = new Bundle();
                extras.putSerializable("targetCls", PlayActivity.class);
                extras.putSerializable("event", event);
                mActivity.push(MainActivity.class, extras, "message");
            } else {
                refresh(eventNo);
            }
        }

        @JavascriptInterface
        public void moveCommunity(String postNo) {
            Bundle extras = new Bundle();
            extras.putSerializable("targetCls", CampMainActivity.class);
            // The community screen gets a Camp built only from postNo, with null for the second
            // argument.
            extras.putSerializable("camp", new Camp(postNo, null));
            mActivity.push(MainActivity.class, extras, "message");
        }

        @JavascriptInterface
        public void moveToTab(final int tabIdx) {
            // Posted to the UI thread because bridge calls arrive off the main thread. Indexes
            // outside 0..MORE_F, such as -1, are silently ignored.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tabIdx >= 0 && tabIdx <= FrontPageActivity.MORE_F)
                        mActivity.moveToTab(tabIdx);
                }
            });
        }

        /**
         * Exposed so page calls to closeByWeb resolve; it has no effect.
         */
        @JavascriptInterface
        public void closeByWeb() { //do nothing
        }

    }
}
