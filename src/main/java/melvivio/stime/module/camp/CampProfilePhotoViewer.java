/*
 * Shows a full-screen popup with a camp member's profile photo and nickname, and wires up the
 * actions offered there. These are calling, texting or saving the member's phone, editing one's
 * own nickname and phone visibility, and, for the camp owner, toggling manager rights, handing
 * over ownership or removing the member. One PopupWindow is inflated on the first showPopup call
 * and reused after that. Each call hides every control, then re-shows and re-binds only those that
 * fit the viewer and the member. Edits go to the server through HttpAsyncTask with the session
 * cookie, and successful profile edits set isChanged so a tap on the popup background refreshes
 * the camp screen before dismissing.
 */
package melvivio.stime.module.camp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampProfilePhotoViewer {

    /**
     * Request code passed to ActivityCompat.requestPermissions when the call permission is asked
     * for; the grant result is delivered to the activity's onRequestPermissionsResult with this
     * code, not to this class.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 2;

    /**
     * Used for inflating, Glide, starting intents and most dialogs; wherever the top fragment is
     * read it is cast to MainActivity, so it must be one on those paths.
     */
    private Context context;

    /**
     * Hosts the call-permission dialog, the permission request and the nickname rejection toasts,
     * and is tested against CampPostSearchActivity to choose which visibility rules the first
     * showPopup applies.
     */
    private Activity activity;
    /**
     * Anchor for showAtLocation only; the popup is placed at offset 0,0 and fills the window
     * wherever this view sits.
     */
    private View parent;
    private Button phoneBtn;
    private Button smsBtn;
    private Button phoneSaveBtn;
    private TextView campManagerSettingBtn;
    private TextView campAdminChangeBtn;
    private TextView withdrawBtn;
    /**
     * Created lazily by the first showPopup and kept for reuse. Its root click listener is
     * attached only at that creation, so the background-tap behaviour of whichever overload ran
     * first stays for the life of this object.
     */
    private PopupWindow popupWindow;

    private CampMember currentMember;
    private ImageView photoView;
    private TextView nameView;
    private CheckBox openPhoneCheck;

    private BaseApp app;

    /**
     * Built with no arguments, so it is tied to the looper of the thread that constructs this
     * viewer; toast posts through it.
     */
    protected Handler defaultHandler = new Handler();

    /**
     * Phone of the member shown last, with everything up to and including the first hyphen
     * removed. The call, SMS and contact-save listeners read it when clicked rather than at
     * binding time, and getPhone returns it.
     */
    private String phone;

    /**
     * Reset to false on every showPopup and set to true only after a successful nickname or
     * phone-visibility save. A background tap therefore refreshes the camp screen only when this
     * popup changed something since it was last opened.
     */
    private boolean isChanged;

    public CampProfilePhotoViewer(Context context, Activity activity, View parent) {
        this.context = context;
        this.activity = activity;
        this.parent = parent;
        // The application object must be a BaseApp, otherwise this cast throws ClassCastException
        // and the viewer cannot be built.
        app = (BaseApp) context.getApplicationContext();
    }

    /**
     * Looks up every control in the inflated popup layout. It runs once, right after inflation, so
     * the fields stay pointed at the views of the single reused popup.
     */
    public void bindUIComponents(View cView) {
        photoView = cView.findViewById(R.id.profilePhoto);
        nameView = (TextView) cView.findViewById(R.id.uname);
        phoneBtn = (Button) cView.findViewById(R.id.phoneBtn);
        smsBtn = (Button) cView.findViewById(R.id.smsBtn);
        phoneSaveBtn = (Button) cView.findViewById(R.id.phoneSaveBtn);
        campManagerSettingBtn = (TextView) cView.findViewById(R.id.campManagerSettingBtn);
        campAdminChangeBtn = (TextView) cView.findViewById(R.id.campAdminChangeBtn);
        withdrawBtn = (TextView) cView.findViewById(R.id.withdrawBtn);
        openPhoneCheck = (CheckBox) cView.findViewById(R.id.openPhoneCheck);
    }

    /**
     * Hides every control except the photo. Each showPopup starts from this state and reveals only
     * what its checks allow, so buttons left visible for the previous member never carry over.
     */
    private void viewGone() {
        nameView.setVisibility(View.GONE);
        phoneBtn.setVisibility(View.GONE);
        smsBtn.setVisibility(View.GONE);
        phoneSaveBtn.setVisibility(View.GONE);
        campManagerSettingBtn.setVisibility(View.GONE);
        campAdminChangeBtn.setVisibility(View.GONE);
        withdrawBtn.setVisibility(View.GONE);
        openPhoneCheck.setVisibility(View.GONE);
    }

    /**
     * Shows the popup for a member object. Beyond an empty popup it requires userID, code and
     * userNo to be non-null; if any is null, every control stays hidden and the photo is not
     * reloaded, so the previous image remains. Outside CampPostSearchActivity the context is cast
     * to MainActivity.
     */
    public void showPopup(final Camp camp, final CampMember member, final BaseApp app) {
        final String userID = member.getID();
        final String userCampName = member.getCampUname();
        final String userNo = member.getNo();
        final String code = member.getCode();
        phone = member.getPhone();
        // Strips a prefix: "1-2345" becomes "2345". Only the first hyphen counts, so "1-2-3"
        // becomes "2-3", and a null phone is left unchanged.
        if (phone != null && phone.contains("-")) {
            phone = phone.substring(phone.indexOf("-") + 1);
        }

        isChanged = false;

        // Inflation and the PopupWindow itself happen only on the first call; later calls just
        // show the existing window again.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupLayout = inflater.inflate(R.layout.profile_view, null);
            popupLayout.findViewById(R.id.popupRootArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh runs only when context is a MainActivity whose top fragment is a
                    // CampMainActivity.
                    if (isChanged && context instanceof MainActivity && ((MainActivity) context).getTopFragment() instanceof CampMainActivity) {
                        ((CampMainActivity)((MainActivity)context).getTopFragment()).notifyData(new int[]{0});
                        ((CampMainActivity)((MainActivity)context).getTopFragment()).refresh(new int[]{3, 4});
                    }
                    popupWindow.dismiss();
                }
            });

            bindUIComponents(popupLayout);
            // MATCH_PARENT in both directions makes the root area cover the whole screen, so a tap
            // anywhere outside the controls reaches the dismiss listener above.
            popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.FadePopup);
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } else {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }

        viewGone();
        // Detaching the listener first keeps the setChecked calls below from firing saveOpenPhone
        // and sending a profile update merely because a member is being displayed.
        openPhoneCheck.setOnCheckedChangeListener(null);
        if (userID != null && code != null && userNo != null) {
            loadProfilePhoto(photoView, code);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(userCampName);

            // In the search activity the own-profile test is only an ID match. Elsewhere the top
            // fragment must also be CampMainActivity, so one's own profile opened from any other
            // screen is treated like anyone else's: white name, no checkbox, and phone buttons if
            // the phone is open.
            if (!(activity instanceof CampPostSearchActivity)) {
                if (userID.equals(app.getMyID()) && ((MainActivity) context).getTopFragment() instanceof CampMainActivity) {
                    TextViewCompat.setTextAppearance(nameView, R.style.textBlackShadow);
                    nameView.setBackgroundResource(R.drawable.bg_nickname);
                    openPhoneCheck.setVisibility(View.VISIBLE);
                    if (member.isOpenPhone()) {
                        openPhoneCheck.setChecked(true);
                    } else {
                        openPhoneCheck.setChecked(false);
                    }
                }else {
                    nameView.setTextColor(Color.WHITE);
                    nameView.setBackgroundResource(0);
                }

                // Phone actions appear only on someone else's profile and only when that member
                // has opened their phone; one's own profile gets the visibility checkbox instead.
                if (!((userID.equals(app.getMyID()) && ((MainActivity) context).getTopFragment() instanceof CampMainActivity))) {
                    if (member.isOpenPhone()) {
                        phoneBtn.setVisibility(View.VISIBLE);
                        smsBtn.setVisibility(View.VISIBLE);
                        phoneSaveBtn.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (userID.equals(app.getMyID())) {
                    TextViewCompat.setTextAppearance(nameView, R.style.textBlackShadow);
                    nameView.setBackgroundResource(R.drawable.bg_nickname);
                    openPhoneCheck.setVisibility(View.VISIBLE);
                    if (member.isOpenPhone()) {
                        openPhoneCheck.setChecked(true);
                    } else {
                        openPhoneCheck.setChecked(false);
                    }
                }else {
                    nameView.setTextColor(Color.WHITE);
                    nameView.setBackgroundResource(0);
                }

                if (!userID.equals(app.getMyID())) {
                    if (member.isOpenPhone()) {
                        phoneBtn.setVisibility(View.VISIBLE);
                        smsBtn.setVisibility(View.VISIBLE);
                        phoneSaveBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Owner tools appear only when the member's state equals "2", the current user owns
            // the camp, and the member is not the current user. An owner never sees them on their
            // own profile.
            if (member.getState().equals("2") && camp.isOwner(app.getMyID()) && !userID.equals(app.getMyID())) {
                campManagerSettingBtn.setVisibility(View.VISIBLE);
                campAdminChangeBtn.setVisibility(View.VISIBLE);
                withdrawBtn.setVisibility(View.VISIBLE);

                // The label tells what a tap will do. A non-owner who is already a manager gets
                // the remove label, anyone else the add label. campManagerSetting repeats the same
                // test to choose the value it sends.
                if (!camp.isOwner(userID) && member.isCampManager()) {
                    campManagerSettingBtn.setText(R.string.camp_manager_delete);
                } else {
                    campManagerSettingBtn.setText(R.string.camp_manager_add);
                }
            }

            // Passes the name as shown at tap time, so after a rename in this popup the dialog
            // starts from the new name. unameMenu itself decides whether editing is allowed at
            // all.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nameView != null) {
                        unameMenu(camp, app, userID, userNo, nameView.getText().toString(), openPhoneCheck.isChecked());
                    } else {
                        unameMenu(camp, app, userID, userNo, userCampName, openPhoneCheck.isChecked());
                    }
                }
            });

            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without CALL_PHONE granted, a dialog explains the need and its positive
                    // button requests the permission; the call is not placed from this tap.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
                        alert_confirm.setTitle(activity.getString(R.string.alert));
                        alert_confirm.setMessage(activity.getString(R.string.phone_permission_msg));
                        alert_confirm.setPositiveButton(activity.getString(R.string.agreement),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
                                    }
                                });
                        alert_confirm.setNegativeButton(activity.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        return;
                                    }
                                });
                        alert_confirm.show();
                    } else {
                        // ACTION_CALL dials directly, which is why the permission check above
                        // guards it. The sms: ACTION_SENDTO and the contact insert below only hand
                        // off to other apps and need no permission.
                        String uri = "tel:" + phone;
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                    }
                }
            });

            smsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = "sms:" + phone;
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                }
            });

            phoneSaveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system's new-contact screen prefilled with the camp nickname and
                    // the trimmed phone; the user confirms the save there.
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, userCampName);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                    context.startActivity(intent);
                }
            });

            campManagerSettingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These listeners are re-bound on every showPopup, so they act on the camp and
                    // member passed in the latest call.
                    campManagerSetting(camp, member, app);
                }
            });

            campAdminChangeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCampOwnerMenu(camp, app, userID);
                }
            });

            withdrawBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceWithdrawMenu(camp, app, userNo);
                }
            });

            // Attached only after the checked state above has been set. A user toggle sends the
            // new visibility together with the nickname currently displayed.
            openPhoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    saveOpenPhone(camp, app, userNo, nameView.getText().toString(), b);
                }
            });
        }
    }

    // data: ID, nickname, user number, open-phone flag, phone, profile code
    public void showPopup(final Camp camp, final ArrayList<String> data, final BaseApp app) {
        // Reads fixed positions, so the list needs at least six entries or get throws. userID and
        // userNo must be non-null here, because equals and isEmpty are called on them.
        final String userID = data.get(0);
        final String userCampName = data.get(1);
        final String userNo = data.get(2);
        // "2" means the phone is shown, matching the value saveOpenPhone sends for a checked box;
        // null or any other value counts as hidden.
        final String openPhone = data.get(3);
        final String code = data.get(5);
        phone = data.get(4);
        if (phone != null && phone.contains("-")) {
            phone = phone.substring(phone.indexOf("-") + 1);
        }
        isChanged = false;

        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupLayout = inflater.inflate(R.layout.profile_view, null);
            popupLayout.findViewById(R.id.popupRootArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Background tap for popups first created through this overload: refreshes the
                    // camp screen only after a successful edit, then dismisses.
                    if (isChanged) {
                        ((CampMainActivity)((MainActivity)context).getTopFragment()).notifyData(new int[]{0});
                        ((CampMainActivity)((MainActivity)context).getTopFragment()).refresh(new int[]{3, 4});
                    }
                    popupWindow.dismiss();
                }
            });

            bindUIComponents(popupLayout);
            popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.FadePopup);
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } else {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }

        viewGone();
        openPhoneCheck.setOnCheckedChangeListener(null);

        // Unlike the other overload, the photo is loaded with no null check on code, and the name
        // is shown for every call.
        loadProfilePhoto(photoView, code);
        nameView.setVisibility(View.VISIBLE);
        nameView.setText(userCampName);


            // Unlike the other overload, this path never shows the admin buttons.
            if (userID.equals(app.getMyID()) && context instanceof MainActivity && ((MainActivity) context).getTopFragment() instanceof CampMainActivity) {
                TextViewCompat.setTextAppearance(nameView, R.style.textBlackShadow);
                nameView.setBackgroundResource(R.drawable.bg_nickname);
                openPhoneCheck.setVisibility(View.VISIBLE);
                if (openPhone != null && openPhone.equals("2")) {
                    openPhoneCheck.setChecked(true);
                } else {
                    openPhoneCheck.setChecked(false);
                }
            }else {
                nameView.setTextColor(Color.WHITE);
                nameView.setBackgroundResource(0);
            }

            if (!((userID.equals(app.getMyID()) && context instanceof MainActivity && ((MainActivity) context).getTopFragment() instanceof CampMainActivity))) {
                if (openPhone != null && openPhone.equals("2")) {
                    phoneBtn.setVisibility(View.VISIBLE);
                    smsBtn.setVisibility(View.VISIBLE);
                    phoneSaveBtn.setVisibility(View.VISIBLE);
                }
            }

        // Reads the checkbox state at tap time, so a toggle made earlier in this popup is what the
        // nickname save sends. An empty userNo opens no menu.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOpenPhone;
                if (openPhoneCheck.isChecked()) {
                    isOpenPhone = true;
                }else {
                    isOpenPhone = false;

                }
                if(!userNo.isEmpty()) {
                    unameMenu(camp, app, userID, userNo, userCampName, isOpenPhone);
                }
            }
        });

            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
                        alert_confirm.setTitle(activity.getString(R.string.alert));
                        alert_confirm.setMessage(activity.getString(R.string.phone_permission_msg));
                        alert_confirm.setPositiveButton(activity.getString(R.string.agreement),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
                                    }
                                });
                        alert_confirm.setNegativeButton(activity.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        return;
                                    }
                                });
                        alert_confirm.show();
                    } else {
                        String uri = "tel:" + phone;
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                    }
                }
            });

            smsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = "sms:" + phone;
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                }
            });

            phoneSaveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, userCampName);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                    context.startActivity(intent);
                }
            });

            openPhoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // An empty userNo skips the request, so no profile update is sent without a
                    // user number.
                    if(!userNo.isEmpty()) {
                        saveOpenPhone(camp, app, userNo, nameView.getText().toString(), b);
                    }
                }
            });

    }

    /**
     * The viewer's own code selects the main-profile URL and any other code the regular profile
     * URL. Clearing first drops a pending load and the old image. Both caches are off, so each
     * showing fetches the image again rather than reusing a cached copy, and a failed load shows
     * the default drawable. Without metadata nothing is cleared or loaded, so the view keeps its
     * last image.
     */
    private void loadProfilePhoto(ImageView photoView, String code) {
        if (app.metaDataExist()) {
            String url;
            if(app.getMyCode().equals(code)) {
                url = Util.getProfileMainUrl(BaseApp.getMetaData(), code);

            }else {
                url = Util.getProfileUrl(BaseApp.getMetaData(), code);
            }

            Glide.with(context).clear(photoView);
            Glide.with(context).load(url).error(R.drawable.side_profile_default).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(photoView);
        }
    }

    /**
     * Opens the nickname editor only for the current user's own profile, from a MainActivity whose
     * top fragment is CampMainActivity, with a non-empty userNo; any other call returns without
     * showing anything.
     */
    private void unameMenu(final Camp camp, final BaseApp app, final String userID, final String userNo, String nickName, boolean isOpenPhone) {
        if (userID.equals(app.getMyID()) && context instanceof MainActivity && ((MainActivity) context).getTopFragment() instanceof CampMainActivity && !userNo.equals("")) {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
            alert_confirm.setTitle(R.string.nickname);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.input_dlg, null);
            final EditText campUnameText = (EditText) dialogLayout.findViewById(R.id.inputField);

            campUnameText.setText(nickName);
            // A post on a view that is not yet attached waits until it is attached. The keyboard
            // request therefore runs after the dialog below is shown and the field has a window.
            campUnameText.post(new Runnable() {
                @Override
                public void run() {
                    Util.showKeyboard(campUnameText);
                }
            });
            alert_confirm.setView(dialogLayout);

            alert_confirm.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Input is trimmed. Blank input sends nothing, and the dialog still closes
                    // because AlertDialog buttons dismiss by default.
                    final String keyword = campUnameText.getText().toString().trim();
                    Debug.err("Keyword: " + keyword);
                    if (!keyword.isEmpty()) {
                        // Each rejection shows a toast, hides the keyboard and closes the dialog;
                        // the save runs only after both the character check and the word filter
                        // pass.
                        if (Util.hasNickSpecialCharacter(keyword)) {
                            Toast.makeText(activity, activity.getString(R.string.nickname_char), Toast.LENGTH_SHORT).show();
                            Util.hideKeyboard(campUnameText);
                            dialog.dismiss();
                            return;
                        }
                        if (SlangUtil.checkSlangTxt(keyword)) {
                            Toast.makeText(activity, activity.getString(R.string.alert_word_filter_name), Toast.LENGTH_SHORT).show();
                            Util.hideKeyboard(campUnameText);
                            dialog.dismiss();
                            return;
                        }

                        // Queued on the field so the save and keyboard hide run on the UI thread
                        // after this click handler returns.
                        campUnameText.post(new Runnable() {
                            @Override
                            public void run() {
                                saveUname(keyword, camp, app, userNo, isOpenPhone);
                                Util.hideKeyboard(campUnameText);
                            }
                        });
                    }
                }
            });
            alert_confirm.create();
            alert_confirm.show();
        }
    }

    /**
     * Sends modifyProfile with the new nickname, an empty status message and the current phone
     * flag ("2" open, "1" hidden). On an "OK" header it updates the label, the camp's own member
     * record and isChanged. Any other header toasts a save failure and logs the response. An
     * exception, such as a missing header, toasts a connection message and logs the exception
     * class, message and top stack frame.
     */
    private void saveUname(final String keyword, final Camp camp, final BaseApp app, String userNo, boolean isOpenPhone) {
        if (keyword.isEmpty()) {
            toast(R.string.plz_enter_nickname);
            return;
        }
        if (!Util.isNetworkAvailable(context)) {
            toast(R.string.plz_check_network);
            return;
        }
        if (app.metaDataExist()) {
            String openPhone = isOpenPhone ? "2":"1";
            final String targetActionUrl = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            // Parameters are flat name/value pairs, so param[1] is the mode, and errorLog uses it
            // to tag failures.
            final String[] param = new String[] {"mode", "modifyProfile", "userNo", userNo, "nickname", keyword, "statusMessage", "", "openPhone", openPhone};
            new HttpAsyncTask().run(targetActionUrl, param, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String uniqueID) {
                    try {
                        HashMap<String, Object> ret = (HashMap<String, Object>) result;
                        if (((String) ret.get("header")).equals("OK")) {
                            nameView.setText(keyword);
                            toast(R.string.campNick_change_success);
                            camp.getMyInfo().setCampUname(keyword);
                            isChanged = true;
                        } else {
                            failed();
                            errorLog(String.valueOf(ret), uniqueID);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), uniqueID);
                    }
                }

                public void failed() {
                    toast(R.string.save_failed);
                }

                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String message, String uniqueID) {
                    // Stores the failure with the request's unique ID, the action URL and the
                    // mode, so logs from different requests can be told apart.
                    app.saveErrorLog(context, uniqueID, targetActionUrl, param[1], message);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    /**
     * Removing a non-owner manager asks for confirmation and sends "0"; every other case adds
     * manager rights at once by sending "1". A null or empty ID does nothing.
     */
    private void campManagerSetting(final Camp camp, final CampMember member, final BaseApp app) {
        String userID = member.getID();
        if (userID != null && !userID.isEmpty()) {
            if (!camp.isOwner(userID) && member.isCampManager()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.camp_manager_change_alert);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        campManagerSave(camp, member, app, "0");
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                campManagerSave(camp, member, app, "1");
            }
        }
    }

    /**
     * Sends set_manager with the camp number, member number and value. On "OK" it refreshes the
     * camp screen, updates the member's flag and swaps the button label, so the next tap does the
     * opposite. A non-OK reply whose content is "full" shows the manager-limit toast with no log;
     * other replies toast a failure and log.
     */
    private void campManagerSave(final Camp camp, final CampMember member, final BaseApp app, final String value) {
        if (!Util.isNetworkAvailable(context)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            final String targetActionUrl = BaseApp.getMetaData().getCampActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            final String[] param = new String[] {"mode", "set_manager", "cafeNo", camp.getNo(), "userNo", member.getNo(), "value", value};

            new HttpAsyncTask().run(targetActionUrl, param, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String uniqueID) {
                    try {
                        HashMap<String, String> ret = (HashMap<String, String>) result;
                        if (ret.get("header").equalsIgnoreCase("OK")) {
                            ((CampMainActivity)((MainActivity)context).getTopFragment()).refresh(new int[]{3});
                            if (value.equals("0")) {
                                member.setCampManager(false);
                                toast(R.string.camp_manager_delete_success);
                                campManagerSettingBtn.setText(R.string.camp_manager_add);
                            } else {
                                member.setCampManager(true);
                                toast(R.string.camp_manager_add_success);
                                campManagerSettingBtn.setText(R.string.camp_manager_delete);
                            }
                        } else {
                            if (ret.get("content").equalsIgnoreCase("full")) {
                                toast(R.string.camp_manager_limit_alert);
                            } else {
                                failed();
                                errorLog(String.valueOf(ret), uniqueID);
                            }
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), uniqueID);
                    }
                }

                public void failed() {
                    toast(R.string.save_failed);
                }

                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String message, String uniqueID) {
                    app.saveErrorLog(context, uniqueID, targetActionUrl, param[1], message);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    /**
     * Asks for confirmation before handing over ownership; the cancel button has no listener and
     * only closes the dialog. A null or empty ID shows nothing.
     */
    private void changeCampOwnerMenu(final Camp camp, final BaseApp app, final String userID) {
        if (userID != null && !userID.isEmpty()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setTitle(R.string.camp_admin_change);
            adb.setMessage(R.string.camp_admin_change_confirm);
            adb.setPositiveButton(R.string.camp_admin_change, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    changeCampOwner(camp, app, userID);
                }
            });
            adb.setNegativeButton(R.string.cancel, null);
            adb.create();
            adb.show();
        }
    }

    /**
     * Sends modifyOwner with the camp number and the new owner's ID. On "OK" it records the new
     * owner on the local camp, calls notifyData and refresh on the camp screen, and closes the
     * popup, whose owner tools were built for the previous owner.
     */
    private void changeCampOwner(final Camp camp, final BaseApp app, final String ownerID) {
        if (!Util.isNetworkAvailable(context)) {
            toast(R.string.plz_check_network);
        } else {
            if (app.metaDataExist()) {
                final String targetActionUrl = BaseApp.getMetaData().getCampActionUrl();
                Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                final String[] param = new String[] {"mode", "modifyOwner", "cafeNo", camp.getNo(), "newOwner", ownerID};

                new HttpAsyncTask().run(targetActionUrl, param, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                    public void completed(Object result, String uniqueID) {
                        try {
                            HashMap<String, String> ret = (HashMap<String, String>) result;
                            if (ret.get("header").equalsIgnoreCase("OK")) {
                                toast(R.string.camp_admin_change_success);
                                camp.setOwner(ownerID);
                                ((CampMainActivity)((MainActivity)context).getTopFragment()).notifyData(new int[]{0});
                                ((CampMainActivity)((MainActivity)context).getTopFragment()).refresh(new int[]{3, 4});
                                popupWindow.dismiss();
                            } else {
                                failed();
                                errorLog(String.valueOf(ret), uniqueID);
                            }
                        } catch (Exception e) {
                            Debug.err(e);
                            error();
                            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), uniqueID);
                        }
                    }

                    public void failed() {
                        toast(R.string.save_failed);
                    }

                    public void error() {
                        toast(R.string.temporary_cannot_connect);
                    }

                    public void errorLog(String message, String uniqueID) {
                        app.saveErrorLog(context, uniqueID, targetActionUrl, param[1], message);
                    }
                });
            } else {
                toast(R.string.save_failed);
            }
        }
    }

    /**
     * Always shows the confirmation; userNo is passed to forceWithdraw unchanged, without any
     * check here.
     */
    private void forceWithdrawMenu(final Camp camp, final BaseApp app, final String userNo) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(R.string.member_management);
        adb.setMessage(R.string.force_withdraw_confirm);
        adb.setPositiveButton(R.string.force_withdraw, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                forceWithdraw(camp, app, userNo);
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.create();
        adb.show();
    }

    /**
     * Sends mode del with items set to this one user number. On "OK" the local member count drops
     * by one, for example "12" becomes 11, then the camp screen is refreshed and the popup closed.
     * Failures use the withdraw-specific failure toast instead of the generic save one.
     */
    private void forceWithdraw(final Camp camp, final BaseApp app, final String userNo) {
        if (!Util.isNetworkAvailable(context)) {
            toast(R.string.plz_check_network);
            return;
        }

        if (app.metaDataExist()) {
            final String targetActionUrl = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            final String[] param = new String[] {"mode", "del", "items", userNo};

            new HttpAsyncTask().run(targetActionUrl, param, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String uniqueID) {
                    try {
                        HashMap<String, String> ret = (HashMap<String, String>) result;
                        if (ret.get("header").equals("OK")) {
                            toast(R.string.withdraw_success);
                            camp.setUserCount(Integer.parseInt(camp.getUserCount()) - 1);
                            ((CampMainActivity)((MainActivity)context).getTopFragment()).refresh(new int[]{3});
                            popupWindow.dismiss();
                        } else {
                            failed();
                            errorLog(String.valueOf(ret), uniqueID);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), uniqueID);
                    }
                }

                public void failed() {
                    toast(R.string.withdraw_failed);
                }

                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String message, String uniqueID) {
                    app.saveErrorLog(context, uniqueID, targetActionUrl, param[1], message);
                }
            });
        } else {
            toast(R.string.withdraw_failed);
        }
    }

    /**
     * modifyProfile carries the nickname too, so the displayed name is sent unchanged with the new
     * phone flag. On "OK" the camp's own member record is updated; the checkbox is shown only on
     * one's own profile, so that record belongs to the member on screen.
     */
    private void saveOpenPhone(final Camp camp, final BaseApp app, final String userNo, final String nickName, final Boolean isChecked) {
        if (!Util.isNetworkAvailable(context)) {
            toast(R.string.plz_check_network);
            return;
        }
        if (app.metaDataExist()) {
            String openPhone = isChecked ? "2" : "1";
            final String targetActionUrl = BaseApp.getMetaData().getCampUserActionUrl();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            final String[] param = new String[] {"mode", "modifyProfile", "userNo", userNo,
                    "nickname", nickName, "statusMessage", "", "openPhone", openPhone};
            new HttpAsyncTask().run(targetActionUrl, param, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
                public void completed(Object result, String uniqueID) {
                    try {
                        HashMap<String, Object> ret = (HashMap<String, Object>) result;
                        if (((String) ret.get("header")).equals("OK")) {
                            CampMember member = camp.getMyInfo();
                            if (isChecked) {
                                member.setOpenPhone(true);
                                // The box already holds this state from the user's toggle, and
                                // CompoundButton notifies only on a real change, so this does not
                                // send the request again.
                                openPhoneCheck.setChecked(true);
                                toast(R.string.phone_open_type_success);

                            } else {
                                member.setOpenPhone(false);
                                openPhoneCheck.setChecked(false);
                                toast(R.string.phone_close_type_success);
                            }
                            // Marks the popup as changed so the background tap refreshes the camp
                            // screen with the new visibility.
                            isChanged = true;
                        } else {
                            failed();
                            errorLog(String.valueOf(ret), uniqueID);
                        }
                    } catch (Exception e) {
                        Debug.err(e);
                        error();
                        errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), uniqueID);
                    }
                }

                public void failed() {
                    toast(R.string.save_failed);
                }

                public void error() {
                    toast(R.string.temporary_cannot_connect);
                }

                public void errorLog(String message, String uniqueID) {
                    app.saveErrorLog(context, uniqueID, targetActionUrl, param[1], message);
                }
            });
        } else {
            toast(R.string.save_failed);
        }
    }

    /**
     * Trimmed phone of the member shown last; null before any showPopup or when that member had no
     * phone.
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Lets a caller check the same flag the background tap uses, for example when closing through
     * hidePopup, which skips that refresh.
     */
    public boolean isChanged() {
        return isChanged;
    }

    /**
     * Dismisses without the camp-screen refresh that the background tap performs, and does nothing
     * before the first showPopup.
     */
    public void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * False before the first showPopup, since the window does not exist yet.
     */
    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    /**
     * Posts to defaultHandler, so network callbacks on any thread show their toasts on that
     * handler's looper; every status message in this class goes through here except the nickname
     * rejections.
     */
    public void toast(final int text) {
        defaultHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
