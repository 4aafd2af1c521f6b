/*
 * Shows a settings screen and writes what the user changes to local storage or to the server.
 * Sound-effect and background-music switches are kept in the "MUTE_STATE" preferences, and a
 * switch is checked when its sound plays, so it is checked when the stored mute flag is false. The
 * push switch is loaded from the server by settingPushInfo and saved back through HttpAsyncTask.
 * The language picker stores the chosen language and moves to LanguageChangeActivity. The
 * ignorePushChange flag stops the push listener from reacting when the code, not the user, sets
 * that box.
 */
package melvivio.stime.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.FrontSettingButton;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.LocaleManager;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class TyaPreferencesActivity extends BaseActivity  {

    /**
     * Holds the "isMuteSE" and "isMuteBGM" flags; a missing key reads as false, which means not
     * muted.
     */
    private SharedPreferences pref;

    private FrontSettingButton languageChangeBtn;
    private CheckBox muteSE;
    private CheckBox muteBGM;
    private CheckBox mutePush;
    /**
     * Set to true only around setChecked calls made by code, so the mutePush listener returns
     * early and sends nothing to the server.
     */
    private boolean ignorePushChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tya_preferences);

        pref = getSharedPreferences("MUTE_STATE", MODE_PRIVATE);

        settingToolBar();

        // Views must be found before layoutInit uses them.
        bindUIComponents();

        // layoutInit runs before bindListeners, so its setChecked calls on the sound boxes fire no
        // listener and write nothing back to the preferences.
        layoutInit();

        bindListeners();
    }

    private void settingToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.act_back);
        toolbar.setTitle("");
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.preferences));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindUIComponents() {
        rootArea = findViewById(R.id.rootArea);
        languageChangeBtn = findViewById(R.id.languageChangeBtn);
        muteSE = findViewById(R.id.muteSE);
        muteBGM = findViewById(R.id.muteBGM);
        mutePush = findViewById(R.id.mutePush);
    }

    private void layoutInit() {
        // An unset or empty stored language falls back to the device language.
        String curLanguage = app.getInfoFromPrefDB("language");
        if (curLanguage == null || curLanguage.isEmpty())
            curLanguage = Locale.getDefault().getLanguage();

        String str;
        // Only "ko" gets the Korean label; any other code, such as "en" or "fr", is shown as
        // English.
        switch (curLanguage) {
            case "ko":
                str = "한국어";
                break;
            default:
                str = "English";
        }

        languageChangeBtn.setTitle(getString(R.string.language_setting));
        languageChangeBtn.setValue(str);
        languageChangeBtn.setImage(R.drawable.setting_language);

        // The box shows "plays", the inverse of the stored flag: a stored isMuteSE of true leaves
        // the box unchecked and labelled with the off text.
        muteSE.setChecked(!pref.getBoolean("isMuteSE", false));
        // The listener is not bound yet, so the label has to be set here by hand.
        checkedChanged(muteSE, !pref.getBoolean("isMuteSE", false), R.string.mute_play_se);

        muteBGM.setChecked(!pref.getBoolean("isMuteBGM", false));
        checkedChanged(muteBGM, !pref.getBoolean("isMuteBGM", false), R.string.mute_play_bgm);

        // The push box is filled in later by an asynchronous reply, which may arrive after
        // bindListeners has run; that is why the reply sets ignorePushChange.
        settingPushInfo();
    }

    private void bindListeners() {
        languageChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The index of each item is what the handler below maps to a locale.
                    final String[] items = {"한국어","English"};
                    AlertDialog.Builder ab =new AlertDialog.Builder(TyaPreferencesActivity.this);
                    ab.setTitle(getString(R.string.language_setting));
                    ab.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Locale locale;
                            // Index 0 ("한국어") selects Locale.KOREAN, whose language code is "ko";
                            // index 1 selects Locale.US, which gives "en", so layoutInit shows
                            // "English".
                            if (which == 0) {
                                locale = Locale.KOREAN;
                            } else {
                                locale = Locale.US;
                            }
                            LocaleManager.setNewLocale(TyaPreferencesActivity.this, locale.getLanguage());
                            app.putInfoToPrefDB("language", locale.getLanguage());
                            // The language is stored before the activity pool is cleared and
                            // LanguageChangeActivity is opened.
                            app.clearActivityPool();
                            move(LanguageChangeActivity.class);
                        }
                    });

                    ab.create();
                    ab.show();
            }
        });

        muteSE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(buttonView, isChecked, R.string.mute_play_se);

                // Checked means the sound plays, so the stored mute flag is the opposite of
                // isChecked.
                SharedPreferences.Editor editor = pref.edit();

                if(isChecked)
                    editor.putBoolean("isMuteSE", false);
                else
                    editor.putBoolean("isMuteSE", true);

                // commit writes to disk before it returns, while the BGM switch below uses apply,
                // which writes in the background.
                editor.commit();
            }
        });

        muteBGM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(buttonView, isChecked, R.string.mute_play_bgm);

                SharedPreferences.Editor pref2 = pref.edit();

                if(isChecked)
                    pref2.putBoolean("isMuteBGM", false);
                else
                    pref2.putBoolean("isMuteBGM", true);

                pref2.apply();
            }
        });

        mutePush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips changes made by the code itself, such as the revert just below or the
                // value loaded in settingPushInfo.
                if (ignorePushChange)
                    return;

                // When offline the server can't be told, so the box is set back, the label is left
                // as it is and a toast is shown.
                if (!Util.isNetworkAvailable(TyaPreferencesActivity.this)) {
                    toast(R.string.plz_check_network);
                    // The flag is raised so that reverting the box does not run this listener
                    // again and show a second toast.
                    ignorePushChange = true;
                    buttonView.setChecked(!isChecked);
                    ignorePushChange = false;
                    return;
                }

                // The label follows the new state at once, before the server replies.
                checkedChanged(buttonView, isChecked, R.string.mute_push_alarm);

                if (app.metaDataExist()) {
                    // The server value is "1" for on and "0" for off, the same encoding
                    // settingPushInfo reads from "push_all".
                    String pushConf = "0";

                    if (isChecked) {
                        pushConf = "1";
                    }

                    String url = BaseApp.getMetaData().getMemberManagementUrl();
                    Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
                    // httpParams[1], the mode value "pushConf", is what errorLog records as the
                    // name of the request.
                    String[] httpParams = new String[]{"mode", "pushConf", "val", pushConf};

                    new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                        @Override
                        public void completed(Object retObj, String callName) {
                            try {
                                HashMap<String, String> targetMap = (HashMap<String, String>) retObj;
                                // A reply without "header" makes get return null, so equals throws
                                // and the catch below reports it as an error rather than a
                                // failure.
                                if(!targetMap.get("header").equals("OK")) {
                                    failed();
                                    errorLog(String.valueOf(targetMap), callName);
                                }
                            } catch (Exception e) {
                                Debug.err(e);
                                error();
                                errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), callName);
                            }
                        }

                        @Override
                        public void failed() {
                            toast(R.string.save_failed);
                        }

                        @Override
                        public void error() {
                            toast(R.string.temporary_cannot_connect);
                        }

                        @Override
                        public void errorLog(String err, String callName) {
                            app.saveErrorLog(TyaPreferencesActivity.this, callName, url, httpParams[1], err);
                        }
                    });
                } else {
                    toast(R.string.save_failed);
                }
            }
        });
    }

    private void settingPushInfo() {
        // Clears any earlier retry snackbar so a retry does not leave an old one on screen.
        dismissSnackbar();

        if (app.metaDataExist()) {
            String url = BaseApp.getMetaData().getMemberManagementUrl();
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            // This request sends no auth cookie and identifies the user by app.getMyID().
            String[] httpParams = new String[]{"mode", "userInfo", "uid", app.getMyID()};

            new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
                @Override
                public void completed(Object retObj, String callName) {
                    try {
                        HashMap<String, String> targetMap = (HashMap<String, String>) retObj;
                        // Only the string "1" turns the box on; a missing key or any other value
                        // leaves it off.
                        String pushAll = targetMap.get("push_all");
                        boolean isChecked = false;
                        if (pushAll != null && pushAll.equals("1")) {
                            isChecked = true;
                        }
                        // Without the flag, setting the box from the server value would run the
                        // listener and send the same value straight back.
                        ignorePushChange = true;
                        mutePush.setChecked(isChecked);
                        ignorePushChange = false;
                        // Called by hand because the flag made the listener skip the label update.
                        checkedChanged(mutePush, isChecked, R.string.mute_push_alarm);
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), callName);
                    }
                }

                @Override
                public void failed() {
                    // Tapping retry calls settingPushInfo again, which first dismisses this
                    // snackbar.
                    indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingPushInfo();
                        }
                    });
                }

                @Override
                public void error() {
                    indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingPushInfo();
                        }
                    });
                }

                @Override
                public void errorLog(String err, String callName) {
                    app.saveErrorLog(TyaPreferencesActivity.this, callName, url, httpParams[1], err);
                }
            });
        } else {
            // Without metadata there is no URL to ask, so only the retry snackbar is shown.
            indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingPushInfo();
                }
            });
        }
    }

    /**
     * Builds the HTML label from the setting name, two non-breaking spaces and a small coloured
     * state word: the on text in #00bfff when checked, the off text in #dcdcdc when not.
     */
    private void checkedChanged(CompoundButton buttonView, boolean isChecked, int stringRes) {
        buttonView.setText(Html.fromHtml(isChecked ?
                String.format("%s&nbsp;&nbsp;<font color=\"#00bfff\"><small>%s</small></font>", getString(stringRes), getString(R.string.on_state)) :
                String.format("%s&nbsp;&nbsp;<font color=\"#dcdcdc\"><small>%s</small></font>", getString(stringRes), getString(R.string.off_state))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the toolbar's up arrow, android.R.id.home, is handled, and it just finishes the
        // activity.
        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
        }

        // Every other menu item is also reported as handled.
        return true;
    }
}
