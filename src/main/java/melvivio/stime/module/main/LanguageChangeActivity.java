/*
 * Shows the language_change layout with a loading dialog for two seconds, posted through
 * defaultHandler. It then hides the dialog and moves to the class app.getIntroClass() returns.
 */
package melvivio.stime.module.main;

import android.os.Bundle;

import melvivio.stime.module.R;

public class LanguageChangeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_change);
		rootArea = findViewById(R.id.rootArea);

		showLoadingDlg();
        defaultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingDlg();
                move(app.getIntroClass());
            }
        }, 2000);
	}
}
