/*
 * Application object that implements BaseApp's hooks for this app: a one-time push channel, the
 * push token, login and its follow-up dialogs, screen routing and error logging. Login sends the
 * lowercased id, password and device details to the relay URL and parses a reply of one or two
 * lines. A good reply stores the session, connection and member data and then tells the top
 * activity. Other replies open a phone re-registration dialog or a birthday dialog, or end in
 * loginFailed. The birthday dialog leads to updateAgree, which calls memberLogin again once the
 * server answers OK. Most routing decisions depend on the type of topActivity at the moment of the
 * call.
 */
package melvivio.stime.bonihaniapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import melvivio.stime.bonihaniapp.event.play.EventLoadingActivity;
import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.bonihaniapp.main.FrontWebPageActivity;
import melvivio.stime.bonihaniapp.main.IntroActivity;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.account.AccountSettingActivity;
import melvivio.stime.module.account.BasicAgreeActivity;
import melvivio.stime.module.account.PhoneAuthStep1Activity;
import melvivio.stime.module.account.PhoneAuthStep2Activity;
import melvivio.stime.module.core.exception.GTimeLoginException;
import melvivio.stime.module.core.exception.GTimeRoomException;
import melvivio.stime.module.db.ErrorHistoryDB;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.ServerChannel;
import melvivio.stime.module.join.GuardianAgreeActivity;
import melvivio.stime.module.join.MemberJoinActivity;
import melvivio.stime.module.login.LoginActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.main.SearchActivity;
import melvivio.stime.module.main.listener.WebLoginListener;
import melvivio.stime.module.object.GTimeConn;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

import org.apache.http.message.BasicNameValuePair;

public class STimeApp extends BaseApp {

    /**
     * Passed to push as the request code when GuardianAgreeActivity is opened from the birthday
     * flow.
     */
    private static final int GUARDIAN_AGREE = 14;
    /**
     * Only setC writes this field and only getC reads it, so it holds whatever message the last
     * setC call was given.
     */
    private SegioMessage cMessage;

    @Override
    public void onCreate() {
        super.onCreate();
        // Returns the app FirebaseInitProvider made, or makes it where no provider ran (getToken needs it).
        FirebaseApp.initializeApp(this);

        // The boolean in this private preferences file records that the channel was made, so the
        // channel settings below run only once per install; later edits to them will not reach
        // devices where the flag is already set.
        SharedPreferences pushChOPref = getSharedPreferences("PUSH_CHANNEL_CREATED_O", Context.MODE_PRIVATE);

        // Notification channels exist only from Android O on, so older devices skip this block and
        // keep the flag false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !pushChOPref.getBoolean("isChannelCreated", false)){

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The same id is used by getNotiBuilder, which is how notifications built there land
            // on this channel.
            String channelId = "tya_default";
            String channelName = "TYA";

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.app_name));
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);

            // Android reads the pattern as alternating off and on times in milliseconds: wait 100,
            // vibrate 200, pause 100, vibrate 200.
            long[] pattern = {100, 200, 100, 200};
            channel.setVibrationPattern(pattern);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // These attributes go with the default notification sound, so the channel plays it
            // under the notification-ringtone usage.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setSound(ringtone, audioAttributes);

            notificationManager.createNotificationChannel(channel);

            // The flag is written only after createNotificationChannel returns, so a throw above
            // leaves it false and the next launch tries again.
            SharedPreferences.Editor editor = pushChOPref.edit();

            editor.putBoolean("isChannelCreated", true);
            editor.apply();

        }

    }

    @Override
    public String getToken() {
        // Holds what Firebase returns; the method's result is always the cached token field except
        // on the buzzer server type.
        String newToken;

        // On the buzzer server type the method returns an empty string and leaves the cached token
        // field as it was.
        if(getMetaData().getServerType() != null && getMetaData().getServerType().equals("buzzer")){
            return "";
        } else {
            // A null from Firebase skips every update below, so the cached field is returned
            // unchanged and may itself still be null.
            newToken = FirebaseInstanceId.getInstance().getToken();

            if(newToken != null) {
                // When a token is already cached it is replaced only if Firebase now gives a
                // different value.
                if(this.token != null) {
                    if(!this.token.equals(newToken)) {
                        this.token = newToken;
                    }
                }
                else {
                    this.token = newToken;

                    // newToken is not null at this point, so this branch only catches an empty
                    // token; it logs an error and stores an empty string.
                    if(this.token == null || this.token.isEmpty()) {
                        Debug.err(this.getClass().getSimpleName() + "::GCMRegister.register()");
                        this.token = "";
                    }
                }
            }

        }

        return this.token;
    }

    /**
     * Starts an asynchronous login; the result reaches callers only through the callback below, as
     * loginCompleted on the top activity or a loginFailed call.
     */
    @Override
    public void memberLogin(final String uid, final String pw) {
        // A null id or password makes the call do nothing at all, with no callback; memberReLogin
        // relies on this when nothing is stored.
        if(uid != null && pw != null) {
            // The id is lowercased once and reused for the request and for every dialog, so the
            // dialogs and any later login get the lowercased form.
            final String id = uid.toLowerCase();
            String url;

            // Without metadata there is no relay URL, so the metadata is loaded and this call ends
            // without sending a request.
            if(BaseApp.getMetaData() == null) {
                loadMetaData();
                return;
            } else {
                url = BaseApp.getMetaData().getRelayUrl();
            }

            final ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();

            // The id is sent as email when Util.isValidEmail accepts it and as phone otherwise;
            // its position as the first parameter matters for errorLog below.
            if(Util.isValidEmail(id))
                httpParams.add(new BasicNameValuePair("email", id));
            else
                httpParams.add(new BasicNameValuePair("phone", id));

            httpParams.add(new BasicNameValuePair("pw",pw));
            // getToken may refresh the token field here, and the callback later compares that
            // field with the token stored in the member database.
            httpParams.add(new BasicNameValuePair("token", getToken()));
            httpParams.add(new BasicNameValuePair("model",android.os.Build.MODEL));
            httpParams.add(new BasicNameValuePair("os","android"));
            httpParams.add(new BasicNameValuePair("version",android.os.Build.VERSION.RELEASE));
            httpParams.add(new BasicNameValuePair("new", "true"));

            // Copied into a final local so the anonymous callback can read it in errorLog.
            final String finalUrl = url;
            new HttpAsyncTask().run(url, httpParams, null, -1, null, new WebActionCallerInterface() {
                @Override
                public void completed(Object ret, String caller) {
                    try {
                        // The reply is either one line, passed whole to loginFailed, or at least
                        // two lines split on newlines, where the first carries the status and the
                        // second the room or connection data.
                        String reqStr = (String) ret;

                        if(reqStr.contains("\n")) {
                            String[] strArr = reqStr.split("\n");
                            SegioMessage sMessage1 = new SegioMessage(strArr[0]);
                            String header = sMessage1.getHeader();

                            // Only a LOGOK header leads to a stored session; any other header goes
                            // to the guardian check and then to LOGERR.
                            if(header.equalsIgnoreCase("LOGOK")) {
                                SegioMessage sMessage2 = new SegioMessage(strArr[1]);
                                // Field 1 of the first line is split on ':' keeping trailing empty
                                // parts, so "x:" gives ["x", ""] and userData[1] is an empty
                                // string; a field with no ':' has no index 1, and the exception
                                // ends in loginFailed with UNKNOWN_ERR.
                                String[] userData = sMessage1.get(1).split(":", -1);
                                Debug.log("userData: " + userData[1]);
                                header = sMessage2.getHeader();

                                // Entered when the second line is not ROOMNO or when the user
                                // value is empty or holds an underscore.
                                if(!header.equalsIgnoreCase("ROOMNO") || userData[1] != null && (userData[1].isEmpty() || userData[1].contains("_"))) {
                                    // The nouid option, an empty value or an underscore sends the
                                    // user to phone re-registration; a missing ROOMNO without
                                    // those marks only shows a retry-later alert.
                                    if(sMessage2.getOpt().equalsIgnoreCase("nouid") || userData[1].isEmpty() || userData[1].contains("_")) {
                                        // The session is the part of field 0 before the first ':',
                                        // so "abc:def" gives "abc"; it is stored before the dialog
                                        // so the re-registration screens have it.
                                        gSession = sMessage1.get(0).split(":")[0];
                                        showPhoneDialog(id, pw);
                                    } else {
                                        alert(getString(R.string.info_get_fail_plz_retry_later));
                                    }

                                    return;
                                }

                                // The block above has already returned on an empty value, so
                                // charAt(0) always has a character here; a leading '-' also goes
                                // to phone re-registration.
                                if(userData[1] != null && userData[1].charAt(0) == '-') {
                                    gSession = sMessage1.get(0).split(":")[0];
                                    showPhoneDialog(id, pw);
                                    return;
                                }

                                // A new connection object is built only on a full success, after
                                // every check above has passed.
                                gtimeConn = new GTimeConn(new SegioMessage(strArr[1]));
                                Debug.log("gtimeConn: " + strArr[1]);

                                gSession = sMessage1.get(0).split(":")[0];
                                // Member data is saved before the listener is told; topActivity
                                // must implement WebLoginListener, or the cast throws and the
                                // general catch reports UNKNOWN_ERR.
                                saveMemberInfo(sMessage1, pw);
                                ((WebLoginListener) topActivity).loginCompleted();

                                // The member database keeps the last token sent to the server, so
                                // the device is registered again only when the token has changed.
                                PrefDB db = new PrefDB(getApplicationContext(), "member");
                                db.getReadableDatabase();
                                db.getWritableDatabase();
                                String storedToken = db.get("token");

                                // A missing stored token counts as empty, so any token that is not
                                // empty differs and triggers registration.
                                if(storedToken == null) {
                                    storedToken = "";
                                }

                                if(!storedToken.equals(token)) {
                                    STimeApp app = (STimeApp) getApplicationContext();

                                    // With no network neither the registration nor the database
                                    // write happens, so the same comparison fails again on the
                                    // next login and the registration is retried then.
                                    if(Util.isNetworkAvailable(getApplicationContext())) {
                                        app.registerDevice(token);
                                        db.put("token", token);
                                    }
                                }

                                db.close();

                                // A recommendation request goes out only when a code is set and
                                // the login came from the second phone-auth step.
                                if(!getRecommendationCode().isEmpty() && topActivity instanceof PhoneAuthStep2Activity) {
                                    recommendRequest();
                                }

                            } else {
                                // guardian_err means guardian consent is needed. From the intro
                                // screen it opens LoginActivity with a flag; from anywhere else it
                                // asks for the birthday in place.
                                if(sMessage1.getOpt().equals("guardian_err")) {
                                    if(((Activity) topActivity) instanceof IntroActivity) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("guardian_err", "1");
                                        push(LoginActivity.class, bundle, "guardian");
                                    } else {
                                        showBirthDayInputDialog(id, pw);
                                    }

                                    hideLoadingDlg();
                                    return;
                                }

                                // Every other header is turned into LOGERR, which the first catch
                                // hands to loginFailed as a message.
                                throw new GTimeLoginException("LOGERR");
                            }
                        } else {
                            // A reply with no newline is treated as an error message and passed to
                            // loginFailed.
                            loginFailed(new SegioMessage(reqStr));
                        }

                    } catch (GTimeLoginException e) {
                        loginFailed(new SegioMessage(e.getMessage()));
                    } catch (GTimeRoomException e) {
                        loginFailed(new SegioMessage(e.getMessage()));
                    } catch (Exception e) {
                        Debug.err(e);
                        loginFailed(new SegioMessage("UNKNOWN_ERR"));
                    }

                }

                @Override
                public void failed() {
                    // Transport failures reach loginFailed with a null message, so loginFailed
                    // must accept null.
                    loginFailed(null);
                }

                @Override
                public void error() {
                    loginFailed(null);
                }

                @Override
                public void errorLog(String errInfo, String ret) {
                    // The first request parameter, the email or phone value, is what fills the
                    // method-name slot of the saved error entry.
                    saveErrorLog(getApplicationContext(), ret, finalUrl, httpParams.get(0).getValue(), errInfo);
                }
            });

        }

    }

    /**
     * Shows a dialog that the user cannot cancel and that offers phone re-registration; the
     * current id and password travel with it so the auth screens can log in again afterwards.
     */
    private void showPhoneDialog(final String id, final String pw) {
        AlertDialog.Builder alert = new AlertDialog.Builder((Activity) topActivity);
        alert.setTitle(getString(R.string.alert));
        alert.setMessage(getString(R.string.plz_reregist_phone));
        alert.setCancelable(false);

        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("phoneReRegist", true);
                // The id is stored under "email" even when it was sent to the server as a phone
                // number.
                bundle.putString("email", id);
                bundle.putString("pw", pw);

                push(PhoneAuthStep1Activity.class, bundle, "message");
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The top activity is compared by class name string, so a subclass of
                // LoginActivity or IntroActivity falls through to the last branch.
                String topActivity = ((Activity) STimeApp.this.topActivity).getClass().toString();

                if(topActivity.equals(LoginActivity.class.toString())) {
                    dialog.dismiss();
                } else if(topActivity.equals(IntroActivity.class.toString())) {
                    push(LoginActivity.class);
                } else {
                    // Declining anywhere other than the login or intro screen clears the activity
                    // stack, stops ucheck and kills the app.
                    clearActivityPool();
                    stopUcheck();
                    killApplication();
                }

            }
        });

        // The loading dialog from the login request is hidden before the prompt so the two do not
        // overlap.
        hideLoadingDlg();
        alert.show();
    }

    /**
     * Asks for an eight-digit birthday and checks it. Each rejection shows a toast and opens a new
     * copy of this dialog, so the user loops here until the input passes.
     */
    private void showBirthDayInputDialog(final String id, final String pw) {
        AlertDialog.Builder dialog = new AlertDialog.Builder((Activity) topActivity);
        dialog.setTitle(getString(R.string.alert));
        dialog.setMessage(getString(R.string.guardian_agree_notice) + "\n\n" + getString(R.string.plz_write_birthday));
        // The input layout is inflated into the top activity's dlgArea view, so that activity's
        // layout is expected to provide one.
        View view = ((Activity) topActivity).getLayoutInflater().inflate(R.layout.input_dlg, (ViewGroup)((Activity) topActivity).findViewById(R.id.dlgArea));
        final EditText editText = (EditText)view.findViewById(R.id.inputField);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        Calendar c = Calendar.getInstance();

        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        // Calendar.MONTH counts from zero, hence the +1; the format gives today's date as a year
        // followed by a two-digit month and day, so month 3 and day 5 become "0305".
        formatter.format("%d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));

        editText.setHint("ex) " + builder.toString());
        // Digits-only input capped at eight characters is what the substring indexes below assume.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});

        Util.showKeyboard(editText);

        dialog.setView(view);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString().trim();

                // The length filter already blocks more than eight characters, so only short or
                // empty input is rejected here.
                if(text.isEmpty() || text.length() < 8) {
                    toast(getString(R.string.plz_enter_correct_birth));
                    showBirthDayInputDialog(id, pw);
                    return;
                }

                Calendar calendar = Calendar.getInstance();

                // Input that Util.isValidBirthday turns down is rejected; the checks below add a
                // future-date test and day limits for short months.
                if(Util.isValidBirthday(text)) {
                    int year = Integer.valueOf(text.substring(0, 4));
                    int month = Integer.valueOf(text.substring(4, 6));
                    int day = Integer.valueOf(text.substring(6, 8));

                    int curYear = calendar.get(Calendar.YEAR);
                    int curMonth = calendar.get(Calendar.MONTH);
                    int curDay = calendar.get(Calendar.DAY_OF_MONTH);

                    // curMonth is zero-based, so it is shifted by one to match the entered month
                    // before the future-date test.
                    if(year > curYear || (year == curYear && month > curMonth + 1) || (year == curYear && month == curMonth + 1 && day > curDay)) {
                        toast(getString(R.string.plz_enter_less_than_current_date));
                        showBirthDayInputDialog(id, pw);
                        return;
                    }

                    // In months with 30 days only day 31 is rejected here; any other range check
                    // is left to isValidBirthday.
                    if(month == 4 || month == 6 || month == 9 || month == 11) {
                        if (day == 31) {
                            toast(getString(R.string.birth_not_correct));
                            showBirthDayInputDialog(id, pw);
                            return;
                        }
                    } else if(month == 2) {
                        // Gregorian rule: a year is leap if it divides by 4 and not by 100, unless
                        // it divides by 400, so 2000 is leap and 1900 is not.
                        int isLeapYear = 0;
                        if( (year % 4) == 0) {
                            if( (year % 100) != 0 || (year % 400) == 0)
                                isLeapYear = 1;
                        }

                        // Day 30 and above in February are always rejected, and day 29 is allowed
                        // only in leap years.
                        if(day > 29 || (day == 29 && isLeapYear == 0)) {
                            toast(getString(R.string.birth_not_correct));
                            showBirthDayInputDialog(id, pw);
                            return;
                        }
                    }
                } else {
                    toast(getString(R.string.birth_not_correct));
                    showBirthDayInputDialog(id, pw);
                    return;
                }


                // The keyboard is closed only after the input has passed every check; each failing
                // path above returns first.
                Util.hideKeyboard(editText);

                // A true result sends guardian_agree "0" straight to the server; a false one
                // requires guardian consent first.
                if(isChild(text, calendar)) {
                    updateAgree(id, pw, text, "0");
                } else {
                    AlertDialog.Builder agreeDialog = new AlertDialog.Builder((Activity)topActivity);
                    agreeDialog.setTitle(getString(R.string.alert));
                    agreeDialog.setMessage(getString(R.string.need_guardian_agree));
                    agreeDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString("email", id);
                            bundle.putString("pw", pw);
                            bundle.putString("birthday", text);
                            // The birthday goes to the consent screen together with the
                            // credentials, and the screen is started with GUARDIAN_AGREE as its
                            // request code.
                            push(GuardianAgreeActivity.class, bundle, "message", GUARDIAN_AGREE);
                        }
                    });

                    agreeDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the same class-name routing as the cancel button in
                            // showPhoneDialog.
                            String topActivity = ((Activity) STimeApp.this.topActivity).getClass().toString();

                            if(topActivity.equals(LoginActivity.class.toString())) {
                                dialog.dismiss();
                            } else if(topActivity.equals(IntroActivity.class.toString())) {
                                push(LoginActivity.class);
                            } else {
                                clearActivityPool();
                                stopUcheck();
                                killApplication();
                            }

                        }
                    });

                    agreeDialog.setCancelable(false);
                    agreeDialog.create().show();
                }

            }
        });

        // The birthday dialog cannot be dismissed by back or an outside tap; only its OK button
        // closes it.
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * Sends the birthday and guardian-agree flag for the given credentials, then logs in again
     * with them when the server accepts.
     */
    @Override
    public void updateAgree(final String id, final String pw, final String birthday, String guardianAgree) {
        // getMetaData is not null-checked here, unlike in memberLogin.
        final String url = BaseApp.getMetaData().getMemberManagementUrl();
        // Parameters are alternating key and value entries, so httpParams[0] is the key "mode",
        // which is what errorLog records as the method name.
        final String[] httpParams = {
                "mode", "updateLogin",
                "uid", id,
                "pw", pw,
                "guardian_agree", guardianAgree,
                "birthday", birthday
        };

        new HttpAsyncTask().run(url, httpParams, null, -1, null, new WebActionCallerInterface() {
            @Override
            public void completed(Object ret, String caller) {

                try {
                    String reqStr = (String)ret;

                    // An OK reply while AccountSettingActivity is on top does not log in again,
                    // and it falls into the logging branch below.
                    if(reqStr.equals("OK") && !topActivity.getClass().toString().equals(AccountSettingActivity.class.toString())) {
                        memberLogin(id, pw);
                    } else {
                        // failed() has an empty body, so in practice this branch only records the
                        // reply through errorLog.
                        failed();
                        errorLog(reqStr, caller);
                    }

                } catch (Exception e) {
                    Debug.err(e);
                    error();
                    // The log text is the exception class, its message and the first stack frame,
                    // joined as "Class:message -> frame".
                    String msg = e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString();
                    errorLog(msg, caller);
                }

            }

            // Both handlers are empty, so transport failures of this request show nothing to the
            // user and call no login callback.
            @Override
            public void failed() {

            }

            @Override
            public void error() {

            }

            @Override
            public void errorLog(String errInfo, String ret) {
                saveErrorLog(getApplicationContext(), ret, url, httpParams[0], errInfo);
            }
        });

    }

    // Returns true when the user is at least 14 years old on the given date.
    private boolean isChild(String birth, Calendar cur) {
        // The string is read as yyyyMMdd. With the current year Y, a birth year of Y-15 or earlier
        // gives true, Y-13 or later gives false, and a birth year of Y-14 is settled by month and
        // then day.
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));

        int curYear = cur.get(Calendar.YEAR);
        // Shifted by one so the month matches the one-based month parsed from the string.
        int curMonth = cur.get(Calendar.MONTH) + 1;
        int curDay = cur.get(Calendar.DAY_OF_MONTH);

        // At this point age is only the difference in years; the branches below refine it for
        // birthdays that have not yet come this year.
        int age = curYear - year;

        if(age > 14)
            return true;
        else if(age == 14) {
            // Reused as the month difference: a later current month gives true and an earlier one
            // gives false.
            age = curMonth - month;

            if(age > 0)
                return true;
            else if(age == 0){
                // Reused as the day difference: on the birthday itself the result is 0, which
                // counts as true.
                age = curDay - day;

                if(age >= 0)
                    return true;
                else
                    return false;
            } else
                return false;
        }

        return false;
    }

    @Override
    public void memberReLogin() {
        // No re-login happens while any login, agreement, phone-auth, join or intro screen is on
        // top.
        if((topActivity instanceof LoginActivity) || (topActivity instanceof BasicAgreeActivity) || (topActivity instanceof PhoneAuthStep1Activity)
                || (topActivity instanceof PhoneAuthStep2Activity) || (topActivity instanceof MemberJoinActivity) || (topActivity instanceof IntroActivity))
            return;

        // The running connection is stopped first, since a successful login builds a new
        // connection object.
        if(isGtimeConnected()) {
            stopGtimeClient();
        }

        // Credentials come from the member preference database; if either is missing, memberLogin
        // receives null and does nothing.
        PrefDB db = new PrefDB((Activity) topActivity, "member");
        db.getReadableDatabase();
        String id = db.get("email");
        String password = db.get("password");
        db.close();

        memberLogin(id, password);
    }

    /**
     * Sets up the admin channel only while the event detail fragment is on top; anywhere else the
     * message is dropped.
     */
    @Override
    public void chAdminOK(SegioMessage message) {
        if(getTopActivity() instanceof MainActivity && ((MainActivity) getTopActivity()).getTopFragment() instanceof EventDetailActivity) {
            hideLoadingDlg();
            setAdminCh(new ServerChannel(message));
        }
    }

    @Override
    public void chOK() {

        // From event detail, the pending mRunnable on defaultHandler is cancelled before the
        // loading screen is pushed, which tells the screen it came from event detail.
        if(getTopActivity() instanceof MainActivity && ((MainActivity) getTopActivity()).getTopFragment() instanceof EventDetailActivity) {
            defaultHandler.removeCallbacks(mRunnable);
            Bundle bundle = new Bundle();
            bundle.putString("preFragment", "eventDetail");
            push(EventLoadingActivity.class, bundle, "message");
        } else if(!(getTopActivity() instanceof MainActivity)){
            Debug.log("CHOK3");
            move(EventLoadingActivity.class);
        } else if((getTopActivity() instanceof MainActivity) && ((MainActivity)getTopActivity()).isExistFragment(PlayActivity.class)) {
            if(getQuizListener() != null) {
                Debug.log("CHOK4");
                getQuizListener().successConnect();

            }

            if (((MainActivity) getTopActivity()).isExistFragment(PlayActivity.class)) {
                Debug.log("CHOK5x");
                ((PlayActivity)((MainActivity) getTopActivity()).getFragment(PlayActivity.class)).joinTeam();
            }

        }

    }

    @Override
    public void setC(SegioMessage c) {
        this.cMessage = c;
    }

    @Override
    public SegioMessage getC() {
        return this.cMessage;
    }

    /**
     * Front page, search and intro open MainActivity with PlayActivity as its target; any other
     * top activity must be MainActivity, or the cast throws.
     */
    @Override
    public void pushPlayActivity() {
        if(getTopActivity() instanceof FrontPageActivity || getTopActivity() instanceof SearchActivity || getTopActivity() instanceof IntroActivity){
            Bundle bundle = new Bundle();
            bundle.putSerializable("targetCls", PlayActivity.class);
            push(MainActivity.class, bundle, "message");
        } else {
            ((MainActivity) getTopActivity()).fragmentPush(PlayActivity.class, null);
        }
    }

    /**
     * Records one failure row with the network status and the current user's id and name, and
     * closes the database after the insert.
     */
    @Override
    public void saveErrorLog(Context context, String serverMsg, String url, String methodName, String occurError) {
        ErrorHistoryDB db = new ErrorHistoryDB(context);
        db.getWritableDatabase();

        String netStatus = Util.getNetworkStatus(context);
        String uid = getMyID();
        String uName = getMyUname();

        db.insert(netStatus, serverMsg, url, methodName, occurError, uid, uName);

        db.close();
    }

    /**
     * Reloads the front page data only when a FrontPageActivity is in the activity pool, through
     * its static context field.
     */
    @Override
    public void campListRefresh() {
        if (isExistFrontPage()) ((FrontPageActivity)FrontPageActivity.context).getFrontData();
    }

    @Override
    public boolean isExistFrontPage() {
        return isExistActivity(FrontPageActivity.class);
    }

    /**
     * The buzzer server type opens MainActivity with no target; any other type sets PlayActivity
     * as the target.
     */
    @Override
    public void movePlayPage() {
        if(BaseApp.getMetaData().getServerType() != null && BaseApp.getMetaData().getServerType().equals("buzzer")){
            move(MainActivity.class, new Bundle(), "message");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("targetCls", PlayActivity.class);
            move(MainActivity.class, bundle, "message");
        }
    }

    /**
     * These three getters let BaseApp code open the app's front, web front and intro screens
     * without referring to their classes itself.
     */
    @Override
    public Class getFrontPageClass(){
        return FrontPageActivity.class;
    }
    @Override
    public Class getFrontWebPageClass(){
        return FrontWebPageActivity.class;
    }
    @Override
    public Class getIntroClass(){
        return IntroActivity.class;
    }

    /**
     * The logo is set before the package lookup, so a lookup failure leaves the logo in place and
     * the version text unchanged, and only logs the error.
     */
    @Override
    public void setTyaInfo(ImageView ivIcon, TextView tvVersion) {
        try {
            ivIcon.setImageResource(R.drawable.launch_logo_ko);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName comes from the installed package, giving text such as "Ver " followed by
            // that name.
            tvVersion.setText("Ver " + pInfo.versionName);
        } catch (Exception e) {
            Debug.err(e);
        }
    }

    /**
     * Builds a notification that dismisses itself when tapped; the caller adds the content and
     * posts it.
     */
    @Override
    public NotificationCompat.Builder getNotiBuilder(Context context) {
        // Must match the id of the channel created in onCreate; on Android O and later, a
        // notification posted to a channel that does not exist is not shown.
        String channelId = "tya_default";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(context.getString(R.string.app_name));
        // The small icon and the large bitmap come from this app's resources, while the title uses
        // the context that was passed in.
        builder.setSmallIcon(R.drawable.tya_noti_icon_s);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.tyage_title_icon));
        builder.setAutoCancel(true);

        return builder;
    }

}
