/*
 * Base fragment hosted by MainActivity: on view creation it stores the host and app and registers
 * itself as the host's top fragment. The loading dialog, toast, alert and snackbar helpers forward
 * to the host. It also gives empty back, permission-result and fragment-result methods for
 * subclasses to fill in.
 */
package melvivio.stime.module.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.main.listener.BackPressedListener;
import melvivio.stime.module.util.Debug;

public class BaseFragment extends Fragment implements Serializable, BackPressedListener {

	protected int requestCode;
	protected MainActivity activity;
	protected BaseApp app;
	protected View rootArea;
	protected Toolbar toolbar;
	protected Handler defaultHandler = new Handler();
	protected TextView toolbarTitle;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.log(this.getClass(), "::onCreateView()");
		super.onCreateView(inflater, container, savedInstanceState);

		// The cast requires a MainActivity host. Each onCreateView marks this fragment as the
		// host's top fragment.
		this.activity = (MainActivity) this.getActivity();
		this.app = (BaseApp) this.activity.getApplication();
		this.activity.setTopFragment(this);
		// Returns null, so a subclass that shows a view must build and return its own after
		// calling super.
		return null;
	}

	/**
	 * These helpers use activity, which is set only in onCreateView, so they must not be called
	 * before the view is created.
	 */
	public void showLoadingDlg() {
		this.activity.showLoadingDlg();
	}

	public void hideLoadingDlg() {
		this.activity.hideLoadingDlg();
	}

	public void toast(final String message) {
        this.activity.toast(message);
	}

	public void toast(final int resId) {
        this.activity.toast(resId);
	}

	public void alert(final String msg) {
        this.activity.alert(msg);
	}

	public void indefiniteSnackbar(final View view, final int mainText, final int actionText, final View.OnClickListener listener) {
		this.activity.indefiniteSnackbar(view, mainText, actionText, listener);
	}

	public void dismissSnackbar() {
		this.activity.dismissSnackbar();
	}

	/**
	 * Empty by default; subclasses put their own back handling here.
	 */
	@Override
	public void onBack()  {

	}

    /**
     * Empty hook for subclasses to handle permission results by request code.
     */
    public void onPermissionResult(int requestCode) {
        //hooking
    }

	/**
	 * Empty hook for subclasses to receive results passed on by the host.
	 */
	public void onFragmentResult(int requestCode, int resultCode, Bundle data, Intent result) {
        //hooking
	}
}
