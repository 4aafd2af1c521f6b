/*
 * Full-screen popup that shows a camp's name, overview and banner and lets the user join it. It
 * can be filled from a search result or from a Camp; both showPopup overloads build the popup on
 * their first call and reuse it afterwards, rebinding the text, banner and button handlers on each
 * call. join posts mode "new" with the camp number to the camp user action URL, and on an "OK"
 * header it either reloads the camp screen already on top or opens the camp screen through
 * MainActivity, then closes the popup. Toasts are posted through defaultHandler.
 */
package melvivio.stime.module.camp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.object.SearchItem;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampJoinInfoViewer {
    /**
     * Request code sent with the push that opens MainActivity on the camp screen after a join.
     */
    private static final int NEED_REFRESH = 1;

    private Context context;

    private BaseApp app;
    private View parent;
    private PopupWindow popupWindow;

    private View popupRootArea;
    private ImageView campBanner;
    private TextView campName;
    private TextView campOverview;
    private Button cancelBtn, joinBtn;

    /**
     * A Handler built with no looper argument is bound to the thread that constructs this viewer,
     * so posted toasts run on that thread.
     */
    protected Handler defaultHandler = new Handler();

    public CampJoinInfoViewer(Context context, View parent) {
        this.context = context;
        this.parent = parent;
        // app is taken from the application context; parent only anchors the popup when it is
        // shown.
        app = (BaseApp) context.getApplicationContext();
    }

    public void bindUIComponents(View view) {
        popupRootArea = view.findViewById(R.id.popupRootArea);
        campBanner = view.findViewById(R.id.campBanner);
        campName = view.findViewById(R.id.campName);
        campOverview = view.findViewById(R.id.campOverview);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        joinBtn = view.findViewById(R.id.joinBtn);

        // A long overview scrolls inside its text view; showPopup resets the scroll to the top on
        // each show.
        campOverview.setMovementMethod(new ScrollingMovementMethod());
    }

    public void showPopup(final SearchItem item, BaseApp app) {
        // The first call inflates the layout, binds the views and creates the popup; later calls
        // reuse those views, so the fields set in bindUIComponents stay valid across shows.
        if (popupWindow == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.camp_join_info_view, null);
            bindUIComponents(popupView);

            // A tap anywhere on the popup's root area closes it, as does the cancel button.
            popupRootArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.FadePopup);
            // Shown at 0,0 with no gravity over the parent's window, sized to match the parent in
            // both directions.
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

        } else {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }

        campName.setText(item.getCampName());
        // The scroll is reset so a reused popup does not open partway down the previous camp's
        // overview.
        campOverview.scrollTo(0, 0);
        String overVw = item.getOverview();
        // An empty overview falls back to a string resource formatted with the camp name.
        if (!overVw.isEmpty()) {
            campOverview.setText(overVw);
        } else {
            campOverview.setText(context.getString(R.string.camp_overview_empty, item.getCampName()));
        }
        // The banner is loaded only with metadata, a non-empty name and a name without "default";
        // the URL joins the image host, the "cafe" directory and the name with no separator, so
        // "h/" plus "cafe/" plus "b.jpg" gives "h/cafe/b.jpg". On a load error the blue default
        // drawable is shown.
        if (app.metaDataExist() && !item.getBanner().isEmpty() && !item.getBanner().contains("default")) {
            MetaData metaData = BaseApp.getMetaData();
            String url = String.format("%s%s%s", metaData.getSubImgHost(), metaData.getImgDir("cafe"), item.getBanner());
            Glide.with(context).load(url).fitCenter().error(R.drawable.default_camp_blue).into(campBanner);

        } else {
            // Clearing the Glide request stops an earlier load on the reused view from replacing
            // the default image; the background colour is parsed from the item's banner colour
            // string.
            Glide.with(context).clear(campBanner);
            campBanner.setImageResource(R.drawable.default_camp);
            campBanner.setBackgroundColor(Color.parseColor(item.getCampBannerBg()));
        }

        // Handlers are replaced on every show, so join uses the camp shown now rather than one
        // captured earlier.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join(item.getNo(), item.getCampName(), item.getCampHost());
            }
        });
    }

    /**
     * Same flow as the SearchItem overload, reading name, overview, banner, colour and host from
     * the Camp.
     */
    public void showPopup(final Camp camp, BaseApp app) {
        if (popupWindow == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.camp_join_info_view, null);
            bindUIComponents(popupView);

            popupRootArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.FadePopup);
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

        } else {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }

        campName.setText(camp.getName());
        campOverview.scrollTo(0, 0);
        String overVw = camp.getOverview();
        if (!overVw.isEmpty()) {
            campOverview.setText(overVw);
        } else {
            campOverview.setText(context.getString(R.string.camp_overview_empty, camp.getName()));
        }
        // As in the SearchItem overload, an empty banner name is screened out here.
        if (app.metaDataExist() && !camp.getBanner().isEmpty() && !camp.getBanner().contains("default")) {
            MetaData metaData = BaseApp.getMetaData();
            String url = String.format("%s%s%s", metaData.getSubImgHost(), metaData.getImgDir("cafe"), camp.getBanner());
            Glide.with(context).load(url).error(R.drawable.default_camp_blue).fitCenter().into(campBanner);

        } else {
            Glide.with(context).clear(campBanner);
            campBanner.setImageResource(R.drawable.default_camp);
            campBanner.setBackgroundColor(Color.parseColor(camp.getBannerBg()));
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join(camp.getNo(), camp.getName(), camp.getHost());
            }
        });
    }

    /**
     * The camp's number, name and host are kept so a Camp can be built for the camp screen if it
     * has to be opened.
     */
    public void join(final String campNo, final String campName, final String campHost) {
        if (!Util.isNetworkAvailable(context)){
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()){
            final String url = BaseApp.getMetaData().getCampUserActionUrl();

            Type responseType = new TypeToken<HashMap<String, Object>>() {}.getType();
            final String[] httpParams = new String[]{
                    "mode",     "new",
                    "cafeNo",   campNo
            };

            // The loading dialog is hidden first in each callback below.
            app.showLoadingDlg();

            HttpAsyncTask httpTask = new HttpAsyncTask();
            httpTask.run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, responseType, new WebActionCallerInterface() {
                @Override
                public void completed(Object response, String requestParams) {
                    app.hideLoadingDlg();
                    try {
                        HashMap<String, Object> resultMap = (HashMap<String, Object>) response;
                        if (((String) resultMap.get("header")).equals("OK")) {
                            // When the top activity is MainActivity and its top fragment is a
                            // CampMainActivity, that screen reloads its camp info in place;
                            // otherwise a Camp built from the join arguments is pushed with
                            // MainActivity under "targetCls" and "camp".
                            if (app.getTopActivity() instanceof MainActivity
                                    && ((MainActivity) context).getTopFragment() instanceof CampMainActivity) {
                                ((CampMainActivity) ((MainActivity) context).getTopFragment()).campInfoLoad(new int[]{0});
                            } else {
                                Camp returnCamp = new Camp(campNo, campName, campHost);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("targetCls", CampMainActivity.class);
                                bundle.putSerializable("camp", returnCamp);
                                app.push(MainActivity.class, bundle, "message", NEED_REFRESH);
                            }
                            popupWindow.dismiss();

                        } else {
                            // A non-empty "content" string in a non-OK response is shown as is;
                            // without one the join is reported as a save failure and the whole map
                            // is logged.
                            if (resultMap.get("content") != null && !((String) resultMap.get("content")).isEmpty()) {
                                final String contentStr = ((String) resultMap.get("content")).toString();
                                defaultHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, contentStr, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                failed();
                                errorLog(String.valueOf(resultMap), requestParams);
                            }
                        }

                    } catch (Exception e) {
                        // Cast or parse failures show the connection message and log the exception
                        // class, message and first stack frame.
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), requestParams);
                    }
                }

                @Override
                public void failed() {
                    app.hideLoadingDlg();
                    toast(R.string.save_failed);
                }

                @Override
                public void error() {
                    app.hideLoadingDlg();
                    toast(R.string.temporary_cannot_connect);
                }

                @Override
                public void errorLog(String errMsg, String params) {
                    // Entries carry the request parameters, the URL and the mode from
                    // httpParams[1], here "new".
                    app.saveErrorLog(context, params, url, httpParams[1], errMsg);
                }
            });
        }else{
            // Without metadata there is no URL to call, so the join is reported as a save failure.
            toast(R.string.save_failed);
        }
    }

    public void hidePopup() {
        // Does nothing when showPopup has not yet created the popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing(){
        // False before the first showPopup call as well as after the popup is dismissed.
        return popupWindow != null && popupWindow.isShowing();
    }

    public void toast(final int text) {
        defaultHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
