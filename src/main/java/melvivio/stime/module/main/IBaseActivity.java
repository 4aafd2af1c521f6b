/*
 * Declares the navigation and feedback helpers an activity offers. These are push and move
 * variants that start another activity class with an optional Bundle, end flag and request code,
 * toasts and alerts by text or resource id, a loading dialog pair, and indefinite snackbars with
 * an action button.
 */
package melvivio.stime.module.main;

import android.os.Bundle;
import android.view.View;

public interface IBaseActivity {

    void push(Class<?> moveActivity, Bundle taskData, String endFlag, int requestCode);

    void push(Class<?> moveActivity, Bundle taskData, String endFlag);

    void push(Class<?> moveActivity);

    void push(Class<?> moveActivity, int requestCode);

    void move(Class<?> moveActivity, Bundle taskData, String endFlag);

    void move(Class<?> moveActivity);

    void toast(String message);

    void toast(int id);

    void alert(int id);

    void alert(String message);

    void longToast(int id);

    void showLoadingDlg();

    void hideLoadingDlg();

    void indefiniteSnackbar(View rootArea, int msgID, int btnID, View.OnClickListener btnListener);

    void indefiniteSnackbar(View rootArea, String msgID, String btnID, View.OnClickListener btnListener);

    void dismissSnackbar();
}
