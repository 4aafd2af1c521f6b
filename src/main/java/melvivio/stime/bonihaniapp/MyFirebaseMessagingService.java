/*
 * Turns Firebase data messages into a single app notification: onMessageReceived passes any
 * non-empty data map to sendNotification, which wraps it in a PushItem and runs an AsyncTask on
 * the thread pool. The background step makes sure metadata is loaded, routes the push by its type
 * and header to build the notification text, and fills a Bundle with the event, camp or post it
 * concerns; returning null or an empty string drops the push. The main-thread step builds an
 * IntroActivity intent carrying that bundle, logs the text to PushHistoryDB and posts an
 * inbox-style notification listing recent entries. The Bundle, builder and PushItem are shared by
 * both steps, and AsyncTask runs onPostExecute only after doInBackground returns, so they are
 * fully filled before use.
 */
package melvivio.stime.bonihaniapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melvivio.stime.bonihaniapp.event.play.PlayActivity;
import melvivio.stime.bonihaniapp.main.IntroActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.camp.object.CampPost;
import melvivio.stime.module.db.PushHistoryDB;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.main.IBaseActivity;
import melvivio.stime.module.main.MainActivity;
import melvivio.stime.module.object.MetaData;
import melvivio.stime.module.object.PushItem;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Http2;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Channel identifiers exposed for other code; nothing in this class reads them.
     */
    public static final String PUSH_CHANNEL_ID = "tya_default";
    public static final String PUSH_CHANNEL_NAME = "TYA";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This logs the data map before the size check, so empty payloads are logged too; the
        // branch below logs it a second time.
        Debug.log("PUUSH: " + remoteMessage.getData());
        // Only data messages lead to a notification; a message with only a notification payload
        // just has its body logged below.
        if (remoteMessage.getData().size() > 0) {
            Debug.log("PUUSH: " + remoteMessage.getData());
            sendNotification(remoteMessage.getData());
        } else {
            Debug.err("MyFirebaseMsgService: Data is null");
        }

        // Notification 메시지가 있는 경우
        if (remoteMessage.getNotification() != null) {
            Debug.err("MyFirebaseMsgService: Message Notification Body: "
                    + remoteMessage.getNotification().getBody());
        }

    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Does no routing itself: it gathers the shared objects and hands them to the task, whose
     * background result decides whether a notification is shown at all.
     */
    private void sendNotification(Map<String, String> data) {

        try {
            final PushItem push = new PushItem(data);
            // This assumes the application context is an STimeApp; any other type throws
            // ClassCastException, which the outer catch logs, so no notification appears.
            final STimeApp app = (STimeApp) getApplicationContext();
            // The top activity is captured here on the calling thread and tested later in the
            // background step, while the routing below re-reads app.getTopActivity() each time it
            // checks.
            final IBaseActivity topActivity = app.getTopActivity();
            final NotificationCompat.Builder builder = app.getNotiBuilder(this);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            final Bundle bundle = new Bundle();
            // Every notification opens IntroActivity; the real destination travels only in the
            // fromPush and message extras set in onPostExecute.
            final Class launchClass = IntroActivity.class;

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... up_sUrl) {
                    try {
                        // Work goes on when a session exists, or when no activity was in front at
                        // capture time; with an activity showing but no session, null is returned
                        // and the push is dropped.
                        if (app.getGSession() != null || topActivity == null) {
                            Gson gson = new Gson();
                            // Metadata is fetched only when none is loaded yet; a failed fetch
                            // returns null and drops the push rather than notifying without it.
                            if (MetaData.get(app) == null) {
                                String metaJson = Http2.get("https://meta.example/gt/stime/meta_bonihani.gt", 8000);
                                if (metaJson == null)
                                    return null;
                                HashMap<String, Object> metadata = gson.fromJson(metaJson, new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                Debug.err("MetaData Loaded...");
                                // Builds MetaData from the parsed map; the instance is not
                                // assigned to anything in this method.
                                new MetaData(metadata);
                            }
                        } else
                            return null;

                        // Empty text means no notification, because onPostExecute skips null and
                        // empty results, so any branch below that leaves this unset drops the
                        // push.
                        String pushLink = "";
                        // Type "12" shows the pushed content as the notification text, and the
                        // bundle stays empty.
                        if (push.getType().equals("12")) {
                            pushLink = push.getContent();
                        } else if (push.getHeader().equalsIgnoreCase("INVITE")
                                || push.getType().equals("8") || push.getType().equals("13")) {
                            boolean push2event;
                            // The first alternative can only hold when the second does, so in
                            // effect the push is suppressed whenever MainActivity is on top and
                            // isExistFragment(PlayActivity.class) is true.
                            if (app.getTopActivity() instanceof MainActivity && ((MainActivity) app.getTopActivity()).getTopFragment() instanceof PlayActivity
                                    && app.getEvent().getNo().equals(push.getEventNo()) && ((MainActivity) app.getTopActivity()).isExistFragment(PlayActivity.class)
                                    ||
                                    app.getTopActivity() instanceof MainActivity && ((MainActivity) app.getTopActivity()).isExistFragment(PlayActivity.class)
                            ) {
                                push2event = false;
                            } else if (app.getTopActivity() instanceof MainActivity && ((MainActivity) app.getTopActivity()).getTopFragment() instanceof EventDetailActivity) {
                                ((MainActivity) app.getTopActivity()).getTopFragment().indefiniteSnackbar(
                                        ((MainActivity) app.getTopActivity()).getTopFragment().getView(),
                                        R.string.event_ready_ment,
                                        R.string.ok,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((MainActivity) app.getTopActivity()).getTopFragment().dismissSnackbar();
                                            }
                                        });
                                push2event = false;
                            } else {
                                push2event = true;
                            }

                            if (push2event) {
                                // The event is attached only when a notification will be shown,
                                // and IntroActivity receives it through the message bundle.
                                bundle.putSerializable("event", new Event(push.getEventNo(), null));
                                // For example, an event titled "Spring Run" gives "[Spring Run] "
                                // followed by the localized invitation string.
                                pushLink = String.format("[%s] %s", push.getEventTitle(), getString(R.string.event_invited_for_push));
                            }
                        } else {
                            // Every push reaching this branch is treated as camp-related,
                            // including unknown types, which the default case below then drops.
                            bundle.putSerializable("camp", new Camp(push.getCampNo(), null));

                            switch (push.getType()) {
                                case "2":
                                case "3":
                                case "5":
                                case "10":
                                case "11":
                                    bundle.putSerializable("post", new CampPost(push.getPostNo()));
                                    // For types "2" and "3" with empty content none of the inner
                                    // cases match, so the text stays empty and the push is
                                    // dropped.
                                    if (push.getContent().isEmpty()) {
                                        switch (push.getType()) {
                                            case "5":
                                                pushLink = getString(R.string.photo_logged_for_push, push.getCampName(), push.getUserName());
                                                break;
                                            case "10":
                                                pushLink = getString(R.string.link_logged_for_push, push.getCampName(), push.getUserName());
                                                break;
                                            case "11":
                                                pushLink = getString(R.string.vote_logged_for_push, push.getCampName(), push.getUserName());
                                                break;
                                        }
                                    } else
                                        pushLink = getString(R.string.post_logged_for_push, push.getCampName(), push.getUserName(), push.getContent());
                                    break;
                                case "4":
                                    bundle.putSerializable("post", new CampPost(push.getPostNo()));
                                    if (push.getContent().isEmpty())
                                        pushLink = getString(R.string.sticker_logged_for_push, push.getCampName(), push.getUserName());
                                    else
                                        pushLink = getString(R.string.comment_logged_for_push, push.getCampName(), push.getUserName(), push.getContent());
                                    break;
                                case "9":
                                    // The invitation sentence is built first and then nested as
                                    // the message argument of the generic camp template.
                                    String invitedMemeberStr = getString(R.string.camp_invited_for_push, push.getCampName(), push.getUserName());
                                    pushLink = getString(R.string.etc_logged_for_push, push.getCampName(), invitedMemeberStr);
                                    break;
                                case "7":
                                    // An action matching none of the three values leaves the text
                                    // empty, which drops the push.
                                    if (push.getCampAction().equalsIgnoreCase("add_camp_manager")) {
                                        pushLink = getString(R.string.camp_add_manager_for_push, push.getCampName());
                                    } else if (push.getCampAction().equalsIgnoreCase("del_camp_manager")) {
                                        pushLink = getString(R.string.camp_del_manager_for_push, push.getCampName());
                                    } else if (push.getCampAction().equalsIgnoreCase("modifyOwner")) {
                                        pushLink = getString(R.string.camp_admin_for_push, push.getCampName());
                                    }
                                    break;
                                case "6":
                                    // Actions are matched case-insensitively against fixed
                                    // phrases, and an action matching none of them drops the push.
                                    if (push.getCampAction().equalsIgnoreCase("joining the cafe")) {
                                        pushLink = getString(R.string.camp_join_for_push, push.getCampName(), push.getUserName());
                                    } else if (push.getCampAction().equalsIgnoreCase("application to join")) {
                                        pushLink = getString(R.string.camp_application_join_for_push, push.getCampName(), push.getUserName());
                                    } else if (push.getCampAction().equalsIgnoreCase("approve")) {
                                        pushLink = getString(R.string.camp_approve_for_push, push.getCampName());
                                    } else if (push.getCampAction().equalsIgnoreCase("refuse to join")) {
                                        pushLink = getString(R.string.camp_refuse_for_push, push.getCampName());
                                    } else if (push.getCampAction().equalsIgnoreCase("rejection")) {
                                        pushLink = getString(R.string.camp_rejection_for_push, push.getCampName(), push.getUserName());
                                    } else if (push.getCampAction().equalsIgnoreCase("del")) {
                                        pushLink = getString(R.string.camp_del_for_push, push.getCampName());
                                    } else if (push.getCampAction().equalsIgnoreCase("withdraw")) {
                                        pushLink = getString(R.string.camp_withdraw_for_push, push.getCampName(), push.getCampName());
                                    }
                                    break;
                                // Unknown types return null, so nothing is logged to the history
                                // database or shown.
                                default:
                                    return null;
                            }
                        }

                        // The text is set on the shared builder from the background thread, before
                        // onPostExecute reads the builder on the main thread.
                        builder.setContentText(pushLink);
                        Debug.log("PUSH: " + pushLink);
                        return pushLink;
                    } catch (Exception e) {
                        Debug.err(e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    // Failures here, such as database errors, are logged and mean the notification
                    // is not posted.
                    try {
                        if (result != null && !result.isEmpty()) {
                            Intent intent = new Intent(MyFirebaseMessagingService.this, launchClass);
                            // This header test is case-sensitive, unlike the equalsIgnoreCase
                            // routing above, so a lowercase "invite" passes its type instead; type
                            // "13" (survey invite, with or without the INVITE header) always passes
                            // its type, which IntroActivity opens as the event's detail page.
                            if (push.getHeader().equals("INVITE") && !push.getType().equals("13"))
                                intent.putExtra("fromPush", push.getHeader());
                            else
                                intent.putExtra("fromPush", push.getType());
                            intent.putExtra("message", bundle);
                            intent.addFlags(
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            // Request code 0 and the same target activity on every push mean the
                            // existing PendingIntent is reused with FLAG_UPDATE_CURRENT replacing
                            // its extras, so tapping opens the latest push's target.
                            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pendingIntent);

                            //DB logging
                            PushHistoryDB helper = new PushHistoryDB(MyFirebaseMessagingService.this);
                            helper.getWritableDatabase();
                            // The insert happens before the list is read, so the current push is
                            // included in the lines and in the count.
                            helper.insert(push.getType(), result, push.getCampNo(), push.getEventNo());
                            helper.getReadableDatabase();

                            ArrayList<String> pushTitleList = helper.getContentList();
                            helper.close();

                            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                            // Only the first five entries become lines (indices 0 to 4); with 8
                            // stored entries, 5 lines are shown and the summary reports 8.
                            for (int ii = 0; ii < pushTitleList.size(); ii++) {
                                if (ii > 4)
                                    break;
                                style.addLine(pushTitleList.get(ii));
                            }
                            style.setSummaryText(getString(R.string.count_of_push, pushTitleList.size()));
                            style.build();
                            builder.setStyle(style);
                            builder.setPriority(NotificationCompat.PRIORITY_MAX);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Notification id 0 is reused for every push, so each new one replaces
                            // the previous notification instead of stacking.
                            notificationManager.notify(0, builder.build());

                        }
                    } catch (Exception e) {
                        Debug.err(e);
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // This catches errors in the synchronous setup, such as building the PushItem; errors
            // inside the task are caught by its own methods.
            Debug.err(e);
        }
    }

    @Override
    public void onNewToken(String s) {
        // Only the superclass runs; this class neither stores nor sends the new token.
        super.onNewToken(s);
    }
}
