package melvivio.stime.bonihaniapp.event.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.module.BaseApp;
import melvivio.stime.module.account.BasicInfoSaveActivity;
import melvivio.stime.module.core.BaseCore;
import melvivio.stime.module.db.PrefDB;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.event.play.TeamSelectActivity;
import melvivio.stime.module.stream.NewVideoSession;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;
import org.apache.http.message.BasicNameValuePair;

public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {

  private Event event;
  private NavigationView eventRightMenu;
  private File tmpFile;
  private Bitmap sendPhotoBitmap;
  private String mentAreaMode;

  private boolean isShowSubMenuArea;
  private boolean vcsFlag;
  private boolean vcsOnOffFlag;
  private int mpState;

  private PopupWindow prizePopupWindow;
  private View heartPopup;
  private View sendHeartPopup;
  private ImageView landscapeAudioBtn;
  private AnimationDrawable loadingAni;
  private View loadingArea;
  private Runnable mRunnable;
  private ImageView mentAreaBtn;
  private ImageView navCloseBtn;
  private Menu titleMenu;
  private NewVideoSession videoSession;
  private AlertDialog showVideoAlertDialog;

  public void joinTeam() {
    if (app.getStTeamNo() != null) {
      callInit();
    } else {
      // A null server type counts as not "buzzer", so team-quiz events take this branch.
      if (event.getType().equals("team_quiz") && (BaseApp.getMetaData().getServerType() == null
          || !BaseApp.getMetaData().getServerType().equals("buzzer"))) {
        String baseType = "";
        if (event.getTeamBase() != null) {
          // Only the first comma-separated entry counts: "cafe,x" gives "cafe". A null team base
          // leaves "" and falls through to the automatic branch.
          baseType = event.getTeamBase().split(",")[0];
        }
        if (baseType.equals("manual") || baseType.equals("cafe")) {
          app.stopRunnable();
          if (mRunnable != null) {
            if (loadingAni != null)
              loadingAni.stop();

            // The loading area is hidden only when a runnable was set.
            loadingArea.setVisibility(View.GONE);
            defaultHandler.removeCallbacks(mRunnable);
          }

          // The result arrives as request code 41. There, -99 closes this fragment and any other
          // result runs callInit.
          activity.push(TeamSelectActivity.class, 41);
        } else {
          // When no automatic team is found, nothing is sent and callInit still runs without a
          // team number.
          String autoTeamNo = app.findAutoTeamNo(baseType);
          if (autoTeamNo != null) {
            app.write(String.format("TM;%s;\t:", autoTeamNo), BaseCore.CORE_TYPE.SC);
            app.setStTeamNo(autoTeamNo);
          }
          callInit();
        }
      } else {
        callInit();
      }
    }
  }

  @Override
  public void changeOnAirStatus(String eventID) {
    // Status changes for other events are ignored.
    if (event.getID().equals(eventID)) {
      onAirSetting(app.isEventOnAir(eventID));
    }
  }

  public void getHeartData() {
    if (app.metaDataExist()) {
      String url = STimeApp.getMetaData().getHeartUrl();
      final Type type = new TypeToken<HashMap<String, Object>>() {
      }.getType();
      final String[] httpParams = {"mode", "heart"};

      new HttpAsyncTask().run(url, httpParams, Util.getAuthCookie(app.getGSession()), -1, type, new WebActionCallerInterface() {
        @Override
        public void completed(Object result, String TAG) {
          try {
            HashMap map = (HashMap) result;
            // A missing header throws, and the catch block reports it through error() and
            // errorLog.
            if (map.get("header").equals("OK")) {
              ArrayList heart = (ArrayList) map.get("heart");
              Double coin = 0.0, heartTotal = 0.0;

              // Coin and heart totals stay 0.0 unless the list has exactly five entries. The first
              // entry is the coin total and the fifth the heart total, so an empty or short list
              // stores "0.0" for both.
              if (heart != null && heart.size() > 0)
                if (heart.size() == 5) {
                  coin = Double.parseDouble(heart.get(0).toString());
                  heartTotal = Double.parseDouble(heart.get(4).toString());
                }

              PrefDB db = new PrefDB(activity, "member");
              db.getWritableDatabase();
              db.put("coinTotal", String.valueOf(coin));
              db.put("heartTotal", String.valueOf(heartTotal));
              db.close();
            } else {
              failed();
              errorLog(String.valueOf(map), TAG);
            }
          } catch (Exception e) {
            Debug.err(e);
            error();
            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), TAG);
          }
        }

        @Override
        public void error() {
          activity.indefiniteSnackbar(rootArea, R.string.temporary_cannot_connect, R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              getHeartData();
            }
          });
        }

        @Override
        public void failed() {
          activity.indefiniteSnackbar(rootArea, R.string.setting_load_failed, R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              getHeartData();
            }
          });
        }

        @Override
        public void errorLog(String err, String TAG) {
          // The mode value "heart" labels the log entry.
          app.saveErrorLog(activity, TAG, url, httpParams[1], err);
        }
      });
    }
  }

  private void checkLocale(final String zipcode) {
    if (app.metaDataExist() && zipcode != null && !zipcode.isEmpty()) {
      final String url = BaseApp.getMetaData().getZipcodeUrl();
      final Type type = new TypeToken<HashMap<String, Object>>() {
      }.getType();
      final ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
      httpParams.add(new BasicNameValuePair("mode", "find_zipname"));
      httpParams.add(new BasicNameValuePair("zipcode", zipcode));

      new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
        @Override
        public void completed(Object result, String TAG) {
          try {
            HashMap map = (HashMap) result;
            String locale;
            // For any other header, the raw zipcode is stored as both zipname and ziplocale and
            // used as the locale.
            if (map.get("header").equals("FIND_ZIPNAME_OK")) {
              HashMap ret = (HashMap) map.get("ret");
              String zipname = "";
              if (ret.get("sido") != null) {
                // Each part is added only when present, so a result without eupmyeondong keeps a
                // trailing space.
                zipname += (String) ret.get("sido") + " ";
              }
              if (ret.get("sigungu") != null) {
                zipname += (String) ret.get("sigungu") + " ";
              }
              if (ret.get("eupmyeondong") != null) {
                zipname += (String) ret.get("eupmyeondong");
              }

              app.putInfoToPrefDB("zipname", zipname);
              app.putInfoToPrefDB("ziplocale", (String) ret.get("locale"));
              locale = (String) ret.get("locale");
            } else {
              app.putInfoToPrefDB("zipname", zipcode);
              app.putInfoToPrefDB("ziplocale", zipcode);

              locale = zipcode;
            }

            checkHasLocalAddress(locale);
          } catch (Exception e) {
            Debug.err(e);
            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), TAG);
          }
        }

        // Network errors and failures show nothing, so checkHasLocalAddress is never reached on
        // those paths.
        @Override
        public void error() {

        }

        @Override
        public void failed() {

        }

        @Override
        public void errorLog(String err, String TAG) {
          app.saveErrorLog(activity, TAG, url, httpParams.get(0).getValue(), err);
        }
      });
    }
  }

  private void checkHasLocalAddress(final String locale) {
    if (app.metaDataExist()) {
      final String url = BaseApp.getMetaData().getZipcodeUrl();
      final Type type = new TypeToken<HashMap<String, Object>>() {
      }.getType();
      final String[] httpParams = {"mode", "hasLocalAddress", "locale", locale};

      showLoadingDlg();
      new HttpAsyncTask().run(url, httpParams, null, -1, type, new WebActionCallerInterface() {
        @Override
        public void completed(Object result, String TAG) {
          // Every callback path hides the loading dialog opened above.
          hideLoadingDlg();
          try {
            HashMap map = (HashMap) result;
            // Any header other than "OK" counts as having no local address.
            if (map.get("header").equals("OK")) {
              app.setHasLocalAddress(true);

            } else {
              app.setHasLocalAddress(false);
            }

            // Missing basic info opens the save screen. Its result, request code 31, runs the same
            // connect branch below.
            if (app.isBasicInfoMissed(event.getBasicInfo())) {
              activity.push(BasicInfoSaveActivity.class, 31);
            } else {
              app.stopUcheck();

              // When this is the event already on the client, the app connects directly; otherwise
              // it asks for a relay to this event.
              if (event.getID().equals(app.getStEventID()))
                app.connectToStimeClientCh(null);
              else
                app.requestStimeClientRelay(event.getID());
            }

          } catch (Exception e) {
            Debug.err(e);
            error();
            errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), TAG);
          }
        }

        @Override
        public void error() {
          hideLoadingDlg();
          toast(R.string.temporary_cannot_connect);
        }

        @Override
        public void failed() {
          hideLoadingDlg();
        }

        @Override
        public void errorLog(String err, String TAG) {
          app.saveErrorLog(activity, TAG, url, httpParams[1], err);
        }
      });
    }
  }

  private void showVideoConferenceDialog() {
    // The dialog shows only before the user has agreed, once it has been built, and when it is not
    // already on screen, so it never stacks.
    if (!vcsFlag) {
      if (showVideoAlertDialog != null)
        if (!showVideoAlertDialog.isShowing()) {
          Debug.log("isShowing");
          showVideoAlertDialog.show();
        }
    }
  }

  private void initVideoConferenceDialog() {

    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
    dlgAlert.setTitle(getString(R.string.alert));
    dlgAlert.setMessage(getString(R.string.video_conference_confirm));
    dlgAlert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Once agreed, vcsFlag keeps showVideoConferenceDialog from showing the dialog again. A
        // refusal leaves it false, so the dialog can reappear.
        vcsFlag = true;
        vcsOnOffFlag = true;
        setRightMenuItems(4);
        // The connect message is written only while mpState is below 2.
        if (mpState < 2)
          app.write(String.format("M;VCS:CON,ON:%s,%s;", Define.gtEnc(app.getMyID()), Define.gtEnc(app.getMyPhone())), BaseCore.CORE_TYPE.SC);
      }
    });
    dlgAlert.setNegativeButton(getString(R.string.refuse), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        app.write(String.format("M;VCS:CON,OFF;"), BaseCore.CORE_TYPE.SC);
        // The landscape audio button is hidden only when the event's VCS option is "1".
        if (event.getVCSOpt() != null)
          if (event.getVCSOpt().equals("1")) {
            landscapeAudioBtn.setVisibility(View.GONE);
          }
        setRightMenuItems(4);
        dialogInterface.dismiss();
      }
    });

    showVideoAlertDialog = dlgAlert.create();
    showVideoConferenceDialog();
  }

  @Override
  public void onBack() {
    // Back closes one overlay at a time, in this order. Only when none is open does it ask to
    // finish.
    if (rankPopup.getVisibility() == View.VISIBLE) {
      rankPopup.setVisibility(View.GONE);
    } else if (isShowSubMenuArea) {
      hideSubMenuPopup();
    } else if (sendHeartPopup.getVisibility() == View.VISIBLE) {
      sendHeartPopup.setVisibility(View.GONE);
    } else if (heartPopup.getVisibility() == View.VISIBLE) {
      heartPopup.setVisibility(View.GONE);
    } else if (prizePopupWindow != null && prizePopupWindow.isShowing()) {
      prizePopupWindow.dismiss();
    } else {
      askFinish();
    }
  }

  public Boolean checkFbInstalled() {
    // Returns false only when the package manager reports the package as not found.
    boolean isInstalled = true;
    PackageManager pm = getContext().getPackageManager();
    try {
      pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      isInstalled = false;
    }
    return isInstalled;
  }

  public Boolean checkKaInstalled() {
    boolean isInstalled = true;
    PackageManager pm = getContext().getPackageManager();
    try {
      pm.getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      isInstalled = false;
    }
    return isInstalled;
  }

  // Title option Menu init here
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // All shared title items are hidden except the right-menu button, and the menu is kept in
    // titleMenu.
    titleMenu = menu;
    menu.findItem(R.id.inviteMore).setVisible(false);
    menu.findItem(R.id.inviteMore).setIcon(R.drawable.act_invite);
    menu.findItem(R.id.chatOnOff).setVisible(false);
    menu.findItem(R.id.moveToCamp).setVisible(false);
    menu.findItem(R.id.moveToCamp).setIcon(R.drawable.ic_camp_back);

    menu.findItem(R.id.inviteKakao).setVisible(false);
    menu.findItem(R.id.inviteFacebook).setVisible(false);

    menu.findItem(R.id.sendUserOpinion).setVisible(false);
    menu.findItem(R.id.save).setVisible(false);

    menu.findItem(R.id.newPost).setVisible(false);
    menu.findItem(R.id.edit).setVisible(false);
    menu.findItem(R.id.del).setVisible(false);
    menu.findItem(R.id.restore).setVisible(false);

    menu.findItem(R.id.rightMenuOpen).setVisible(true);

    menu.findItem(R.id.campPostSearch).setVisible(false);

    super.onPrepareOptionsMenu(menu);
  }

  // Set Title option menu
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns false when another fragment is on top, leaving the item to it. Unmatched item ids
    // still return true while this fragment is on top.
    if (activity.getTopFragment() instanceof PlayActivity) {
      switch (item.getItemId()) {
        case android.R.id.home:
          askFinish();
          break;
        case R.id.rightMenuOpen:
          eventRightMenu.setVisibility(View.VISIBLE);
          eventRightMenu.setClickable(true);
          eventRightMenu.bringToFront();
          // The close button stays hidden while the right menu is opened from the title bar.
          navCloseBtn.setVisibility(View.GONE);
          break;
      }
    } else {
      return false;
    }

    return true;
  }

  @Override
  public void onFragmentResult(int requestCode, int resultCode, Bundle params, Intent bundle) {
    switch (requestCode) {
      case 1:
        try {
          File thumbFile = new File(app.getImgCacheDir() + "/" + tmpFile.getName());

          sendPhotoBitmap = Util.makeThumb(tmpFile, 1440, 1440);
          int h = sendPhotoBitmap.getHeight();
          sendPhotoBitmap.getWidth();

          // Thumbnails taller than 1111 get a 510 by 680 preview, shorter ones 680 by 510. A
          // 1440-high bitmap gets 510 wide by 680 high; a 1080-high one gets 680 wide by 510 high.
          // Both preview views always get the same size.
          if (h > 1111) {
            imgCheckView.getLayoutParams().width = 510;
            imgCheckView.getLayoutParams().height = 680;

            popupImgCheckView.getLayoutParams().width = 510;
            popupImgCheckView.getLayoutParams().height = 680;
          }
          else {
            imgCheckView.getLayoutParams().width = 680;
            imgCheckView.getLayoutParams().height = 510;

            popupImgCheckView.getLayoutParams().width = 680;
            popupImgCheckView.getLayoutParams().height = 510;
          }

          imgCheckView.requestLayout();
          popupImgCheckView.requestLayout();

          // The thumbnail is written to the image cache before the camera file is deleted, so the
          // photo survives only as thumbFile and sendPhotoBitmap.
          Util.saveBitmapToFile(sendPhotoBitmap, thumbFile);

          if (tmpFile.isFile())
            tmpFile.delete();

          imgCheckView.setImageBitmap(sendPhotoBitmap);
          imgCheckView.setVisibility(View.VISIBLE);
          imgCloseView.setVisibility(View.VISIBLE);
          sendPhotoBtn.setVisibility(View.VISIBLE);
          filmingBtn.setVisibility(View.GONE);

          popupImgCheckView.setImageBitmap(sendPhotoBitmap);
          popupImgCheckView.setVisibility(View.VISIBLE);
          popupImgCloseView.setVisibility(View.VISIBLE);
          popupSendPhotoBtn.setVisibility(View.VISIBLE);
          popupFilmingBtn.setVisibility(View.GONE);

          // Set before the simulated click so the button's handler sees the default mode.
          mentAreaMode = "default";
          mentAreaBtn.performClick();

        } catch (Exception e) {
          Debug.err(e);
        }
        break;
      case 31:
        if (event.getID().equals(app.getStEventID()))
          app.connectToStimeClientCh(null);
        else
          app.requestStimeClientRelay(event.getID());
        break;
      case 41:
        Debug.log("TEAMSELECT");
        if (resultCode == -99) {
          activity.fragmentFinish(this);
          Debug.log("CANCEL");
        } else {
          callInit();
          Debug.log("CALLINIT");
        }
        break;
      case 51:
        // The heart dialog opens only for the event numbered as the love-coin event in the
        // metadata. The message below is written in every case.
        if (STimeApp.getMetaData().getLoveCoinEventNo().equals(event.getNo()))
          initSendHeartDlg();

        app.write(String.format("P;C:l,+0;\t:"), BaseCore.CORE_TYPE.SC);
        break;
    }

  }

  @Override
  public void onPermissionResult(int requestCode) {
    switch (requestCode) {
      case 2:
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        // The name has one-second resolution, so two captures in the same second share one path.
        String path = activity.getExternalCacheDir() + "/" + timeStamp.format(new Date(System.currentTimeMillis())) + ".jpg";
        tmpFile = new File(path);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

          // From API 24 a file URI passed to another app throws FileUriExposedException, so a
          // FileProvider content URI is used. The authority string must match the provider's
          // declared authority.
          intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "melvivio.stime.module.fileProvider", tmpFile));
        } else {
          intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        }
        // The result comes back to onFragmentResult as request code 1.
        activity.startActivityForResult(intent, 1);
        break;
      case 11:
        // Without the microphone permission, the user is asked first. Agreeing requests it with
        // code 12, and cancelling leaves the video session unconnected.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
          AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
          dlgAlert.setTitle(getString(R.string.alert));
          dlgAlert.setMessage(getString(R.string.mic_permission_msg));
          dlgAlert.setPositiveButton(getString(R.string.agreement), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.RECORD_AUDIO}, 12);
            }
          });
          dlgAlert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              dialogInterface.dismiss();
            }
          });

          dlgAlert.show();
        } else {
          if (videoSession != null) {
            videoSession.connect();
          }
        }
        break;
      case 12:
        if (videoSession != null) {
          videoSession.connect();
        }
        break;
    }
  }
}
