/*
 * A base activity that gives subclasses shared UI helpers. It shows a full-screen loading popup
 * anchored to rootArea, posts toasts, snackbars and alert dialogs through a handler, and starts
 * other activities (move, push and push-for-result). It also registers itself with BaseApp on each
 * resume and unregisters on destroy. attachBaseContext wraps the context with LocaleManager's
 * locale. Login callbacks either start the core connection or schedule a login retry. The loading
 * popup works only after a subclass assigns rootArea.
 */
package melvivio.stime.module.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.main.listener.WebLoginListener;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.LocaleManager;

public class NoTitledBarBaseActivity extends Activity implements IBaseActivity, WebLoginListener {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * posted toasts and dialogs run on that thread.
     */
    protected Handler defaultHandler = new Handler();
    protected BaseApp app;

    /* ****** *
     * Loader *
     * ****** */
    protected View rootArea;
    /**
     * Built lazily by the first showLoadingDlg and reused afterwards; loadingAni and loadingIcon
     * belong to the same popup.
     */
    private PopupWindow loadingWindow;
    private Animation loadingAni;
    private ImageView loadingIcon;
    private Snackbar snackbar;

    /* ******************************************** *
     *             Activity level method            *
     * ******************************************** */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.log(getClass(), "::onCreate()");
        super.onCreate(savedInstanceState);
        // Uses the same enter and exit animation pair that finish applies.
        overridePendingTransition(R.anim.popup_show, R.anim.popup_hide);
        app = (BaseApp) getApplication();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onResume() {
        Debug.log(getClass(), "::onResume()");
        super.onResume();
        // Runs on every resume, so BaseApp always points at the activity most recently brought to
        // the foreground.
        app.setTopActivity(this);
    }

    @Override
    public void onPause() {
        Debug.log(getClass(), "::onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Debug.log(getClass(), "::onStop()");
        // Stops the animation and dismisses the popup so it is not left showing once the activity
        // is no longer visible.
        if (loadingWindow != null && loadingWindow.isShowing()) {
            loadingAni.cancel();
            loadingWindow.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Debug.log(getClass(), "::onDestroy()");
        app.removeActivity(this);
        super.onDestroy();
    }

    /* ******************************************** *
     *            Loader Control Method             *
     * ******************************************** */
    public void showLoadingDlg() {
        // Does nothing until a subclass sets rootArea. The work is posted through rootArea so that
        // callers on any thread can request it.
        if (rootArea == null) return;
        rootArea.post(new Runnable() {
            @Override
            public void run() {
                // The first call inflates the layout and shows it full screen. Later calls only
                // restart the animation and re-show it when it is hidden, so repeated calls while
                // it is visible change nothing.
                if (loadingWindow == null) {
                    View view = getLayoutInflater().inflate(R.layout.loading_dlg, null);
                    loadingIcon = view.findViewById(R.id.loading);
                    loadingAni = AnimationUtils.loadAnimation(NoTitledBarBaseActivity.this, R.anim.loading);
                    loadingIcon.setAnimation(loadingAni);
                    loadingAni.start();
                    loadingWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    loadingWindow.setAnimationStyle(R.style.FadePopupFast);
                    loadingWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
                } else if (!loadingWindow.isShowing()) {
                    loadingAni.start();
                    loadingWindow.showAtLocation(rootArea, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
    }

    public void hideLoadingDlg() {
        if (rootArea == null) return;
        rootArea.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the popup was never created or is already hidden.
                if (loadingWindow != null && loadingWindow.isShowing()) {
                    loadingAni.cancel();
                    loadingWindow.dismiss();
                }
            }
        });
    }

    /* ******************************************** *
     *                 Event Handler                *
     * ******************************************** */
    public void toast(final String text) {
        // Posting lets background callbacks, such as network completions, show a toast.
        defaultHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NoTitledBarBaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toast(final int resId) {
        defaultHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NoTitledBarBaseActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void longToast(final int resId) {
        defaultHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NoTitledBarBaseActivity.this, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void indefiniteSnackbar(final View view, final String text,
                                   final String button, final View.OnClickListener onClick) {
        defaultHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the latest snackbar is kept, so dismissSnackbar closes the most recent one.
                snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(button, onClick);
                snackbar.show();
            }
        });
    }

    public void indefiniteSnackbar(final View view, final int textId, final int btnId,
                                   final View.OnClickListener onClick) {
        defaultHandler.post(new Runnable() {
            @Override
            public void run() {
                snackbar = Snackbar.make(view, textId, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(btnId, onClick);
                snackbar.show();
            }
        });
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    public void move(Class<?> cls) {
        Debug.err("Move: "+cls.getSimpleName());
        startActivity(new Intent(this, cls));
        // Unlike push, move also asks the app to drop this activity from its records.
        app.removeActivity(this);
    }

    public void move(Class<?> cls, Bundle bundle, String key) {
        Debug.err("Move: "+cls.getSimpleName());
        Intent i = new Intent(this, cls);
        // The bundle goes under the caller's key; MainActivity and NoticeBoardActivity read theirs
        // from "message".
        i.putExtra(key, bundle);
        startActivity(i);
        app.removeActivity(this);
    }

    public void push(Class<?> cls) {
        Debug.err("Push: "+cls.getSimpleName());
        Intent i = new Intent(this, cls);
        startActivity(i);
    }

    public void push(Class<?> cls, int requestCode) {
        Debug.err("PushForResult: "+cls.getSimpleName());
        Intent i = new Intent(this, cls);
        // The result comes back to onActivityResult with this request code.
        startActivityForResult(i, requestCode);
    }

    public void push(Class<?> cls, Bundle bundle, String key)
    {
        Debug.err("Push: "+cls.getSimpleName());
        Intent i = new Intent(this, cls);
        i.putExtra(key, bundle);
        startActivity(i);
    }

    public void push(Class<?> cls, Bundle bundle, String key, int requestCode)
    {
        Debug.err("Push: "+cls.getSimpleName());
        Intent i = new Intent(this, cls);
        i.putExtra(key, bundle);
        startActivityForResult(i, requestCode);
    }

    @Override
    public void finish() {
        Debug.err(getClass(), "::Finish()");
        super.finish();
        // Called after super.finish so the closing transition uses these animations.
        overridePendingTransition(R.anim.popup_show, R.anim.popup_hide);
    }

    public void alert(final String msg) {
        defaultHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(NoTitledBarBaseActivity.this);
                builder.setMessage(msg);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }

    public void alert(int stringId) {
        alert(getString(stringId));
    }

    @Override
    public void loginCompleted() {
        // Starts ucheck before requesting the core connection.
        app.startUcheck();
        app.requestGtimeConnect();
    }

    @Override
    public void loginFailed() {
        if (defaultHandler == null){
            defaultHandler = new Handler();
        }
        // Each failure schedules a single login attempt 5000 ms later through the handler.
        defaultHandler.postDelayed(new java.lang.Runnable() {
            @Override
            public void run() {
                app.memberLogin();
            }
        }, 5000);
    }
}
