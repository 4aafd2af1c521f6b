/*
 * Common base for the app's activities: it sets the screen transition animation, the context
 * locale, and app bookkeeping on resume and destroy. It also offers UI helpers that post to the
 * main thread: a full-screen loading popup, toasts, snackbars and alerts. push starts another
 * activity, and move also calls app.removeActivity on the current one. Login callbacks start
 * follow-up work on success and schedule a retry on failure.
 */
package melvivio.stime.module.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.main.listener.WebLoginListener;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.LocaleManager;

public class BaseActivity extends AppCompatActivity implements IBaseActivity, WebLoginListener {

	public final static int NEED_REFRESH = 1;

	/**
	 * Anchor for the loading popup; subclasses must assign it, or showLoadingDlg and
	 * hideLoadingDlg do nothing.
	 */
	protected View rootArea;
	protected Toolbar toolbar;
	protected TextView toolbarTitle;

	/**
	 * Assigned in onCreate; methods that use it fail if called earlier.
	 */
	protected BaseApp app;
	/**
	 * A no-argument Handler binds to the creating thread's Looper, so posts run on the thread that
	 * built the activity.
	 */
	protected Handler defaultHandler = new Handler();

    private ImageView loadingIcon;
	private PopupWindow loadingWindow;
    private Animation loadingAni;
    private Snackbar snackbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debug.log(this.getClass(), "::onCreate()");
		super.onCreate(savedInstanceState);

		//activity 전환 애니메이션
		overridePendingTransition(R.anim.popup_show, R.anim.popup_hide);

		// Set after super.onCreate, so subclasses can use app right after calling super.onCreate.
		app = (BaseApp) getApplication();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is passed through LocaleManager.setLocale before attaching, so
		// resources resolve from the returned context.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}

	/**
	 * Each resume reports this activity to the app as the top one, so the most recently resumed
	 * activity is the one recorded.
	 */
	@Override
	protected void onResume() {
		Debug.log(this.getClass(), "::onResume()");
		super.onResume();

		//액티비티를 top 에 위치
		app.setTopActivity(this);
	}

	@Override
	public void onPause() {
		Debug.log(this.getClass(), "::onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Debug.log(this.getClass(), "::onStop()");

		// The popup window is dismissed on stop so it does not outlive the visible activity; the
		// animation is cancelled with it.
		if (this.loadingWindow != null && this.loadingWindow.isShowing()) {
            this.loadingAni.cancel();
            this.loadingWindow.dismiss();
        }

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Debug.log(this.getClass(), "::onDestroy()");
		// Dismisses any shown snackbar and removes this activity from the app's tracking before
		// destruction.
		if (this.snackbar != null && this.snackbar.isShown()) {
			this.snackbar.dismiss();
		}
		app.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * The work is posted through rootArea, so it runs on the UI thread after any pending layout.
	 * The first call builds the popup and later calls re-show the same one. Neither case shows the
	 * popup once the activity is finishing.
	 */
	public void showLoadingDlg() {
        if (this.rootArea == null) {
            return;
        }

        this.rootArea.post(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this.loadingWindow == null) {
                    final LayoutInflater inflaterLoading = BaseActivity.this.getLayoutInflater();
                    final View loadingLayout = inflaterLoading.inflate(R.layout.loading_dlg, null);
                    BaseActivity.this.loadingIcon = (ImageView) loadingLayout.findViewById(R.id.loading);
                    BaseActivity.this.loadingAni = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.loading);
                    BaseActivity.this.loadingIcon.setAnimation(BaseActivity.this.loadingAni);
                    BaseActivity.this.loadingWindow = new PopupWindow(loadingLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    BaseActivity.this.loadingWindow.setAnimationStyle(R.style.FadePopupFast);
                    if (!BaseActivity.this.isFinishing()) {
                        BaseActivity.this.loadingAni.start();
                        // MATCH_PARENT size with gravity 0 and offsets 0,0 makes the popup cover
                        // the whole window.
                        BaseActivity.this.loadingWindow.showAtLocation(BaseActivity.this.rootArea, 0, 0, 0);
                    }
                } else if (!BaseActivity.this.loadingWindow.isShowing() && !BaseActivity.this.isFinishing()) {
                    // The icon's animation can be detached after an earlier cancel, so it is
                    // reattached, loading it again if the field is null.
                    if (BaseActivity.this.loadingIcon.getAnimation() == null) {
                        if (BaseActivity.this.loadingAni != null) {
                            BaseActivity.this.loadingIcon.setAnimation(BaseActivity.this.loadingAni);
                        } else {
                            BaseActivity.this.loadingAni = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.loading);
                            BaseActivity.this.loadingIcon.setAnimation(BaseActivity.this.loadingAni);
                        }
                    }

                    // reset() restarts the animation from its first frame rather than where the
                    // last cancel left it.
                    BaseActivity.this.loadingAni.reset();
                    BaseActivity.this.loadingAni.start();
                    BaseActivity.this.loadingWindow.showAtLocation(BaseActivity.this.rootArea, 0, 0, 0);
                }
            }
        });
    }

	/**
	 * Posted through the same rootArea queue as showLoadingDlg, so a show and then a hide run in
	 * call order.
	 */
	public void hideLoadingDlg() {
		if (this.rootArea == null) {
            return;
        }

        this.rootArea.post(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this.loadingWindow != null && BaseActivity.this.loadingWindow.isShowing()) {
                    BaseActivity.this.loadingAni.cancel();
                    BaseActivity.this.loadingWindow.dismiss();
                }
            }
        });
	}

	/**
	 * Posting lets these toast helpers be called from any thread; the toast shows on the handler's
	 * thread.
	 */
	public void toast(final String text) {
		this.defaultHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void toast(final int resId) {
		this.defaultHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void longToast(final int resId) {
		this.defaultHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The snackbar is kept in a field so dismissSnackbar and onDestroy can reach it. A newer call
	 * replaces the field, leaving any earlier snackbar untracked, and a null view shows nothing.
	 */
	public void indefiniteSnackbar(final View view, final String mainText, final String actionText, final View.OnClickListener listener) {
		if (view != null) {
			this.defaultHandler.post(new Runnable() {
				@Override
				public void run() {
					BaseActivity.this.snackbar = Snackbar.make(view, mainText, Snackbar.LENGTH_INDEFINITE).setAction(actionText, listener);
					BaseActivity.this.snackbar.show();
				}
			});
		}
	}

	public void indefiniteSnackbar(final View view, final int mainText, final int actionText, final View.OnClickListener listener) {
		if (view != null) {
			this.defaultHandler.post(new Runnable() {
				@Override
				public void run() {
					BaseActivity.this.snackbar = Snackbar.make(view, mainText, Snackbar.LENGTH_INDEFINITE).setAction(actionText, listener);
					BaseActivity.this.snackbar.show();
				}
			});
		}
	}

	/**
	 * Runs at once rather than posting, so a snackbar requested just before, still queued, is not
	 * affected.
	 */
	public void dismissSnackbar() {
		if (this.snackbar != null) {
			this.snackbar.dismiss();
		}
	}

	/**
	 * Starts cls and then calls app.removeActivity(this); this activity is not finished here.
	 */
	public void move(final Class<?> cls) {
		Debug.err("Move: " + cls.getSimpleName());
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);

		app.removeActivity(this);
	}

	public void move(final Class<?> cls, final Bundle bundle, final String transName) {
		Debug.err("Move: " + cls.getSimpleName());
		Intent intent = new Intent(this, cls);
		// The bundle is stored under the key transName, so the receiver must read it back with
		// that same key.
		intent.putExtra(transName, bundle);
		this.startActivity(intent);

		app.removeActivity(this);
	}

	public void push(final Class<?> cls) {
		Debug.err("Push: " + cls.getSimpleName());
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}

	/**
	 * The started activity's result returns to onActivityResult under requestCode.
	 */
	public void push(final Class<?> cls, final int requestCode) {
		Debug.err("PushForResult: " + cls.getSimpleName());
		Intent intent = new Intent(this, cls);
		this.startActivityForResult(intent, requestCode);
	}

	public void push(final Class<?> cls, final Bundle bundle, final String transName) {
		Debug.err("Push: " + cls.getSimpleName());
		Intent intent = new Intent(this, cls);
		intent.putExtra(transName, bundle);
		this.startActivity(intent);
	}

	public void push(final Class<?> cls, final Bundle bundle, final String transName, final int requestCode) {
		Debug.err("Push: " + cls.getSimpleName());
		Intent intent = new Intent(this, cls);
		intent.putExtra(transName, bundle);
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * The same transition animation is applied when leaving as when entering.
	 */
	@Override
	public void finish() {
		Debug.err(this.getClass(), "::Finish()");
		super.finish();

		//액티비티 전환 시 애니메이션
		overridePendingTransition(R.anim.popup_show, R.anim.popup_hide);
	}

	@Override
	public void alert(final String msg) {
		this.defaultHandler.post(new Runnable() {
			@Override
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				builder.setMessage(msg);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
	}

	@Override
	public void alert(final int resId) {
		// Resolves the string resource and reuses the String form.
		this.alert(this.getString(resId));
	}

	@Override
	public void loginCompleted() {
	    this.app.startUcheck();
	    this.app.requestGtimeConnect();
	}

	@Override
	public void loginFailed() {
	    // Recreates the handler if it is null, then retries memberLogin after 5 × 1000 = 5000 ms.
	    // Each failure schedules one more retry, with no limit here.
	    if(this.defaultHandler == null) {
	        this.defaultHandler = new Handler();
        }

	    this.defaultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.app.memberLogin();
            }
        }, (5 * 1000));
	}
}
