/*
 * Clears the notification with id NOTIFICATION_ID when the service is created and again when it is
 * destroyed, while bound clients reach the running instance through ClearBinder.
 */
package melvivio.stime.module.stream;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ClearNotificationService extends Service {
	public class ClearBinder extends Binder {
		public final ClearNotificationService service;

		public ClearBinder(ClearNotificationService service) {
			this.service = service;
		}
	}

	public static final String TAG = "ClearNotificationService";

	private final IBinder binder = new ClearBinder(this);

	/**
	 * This id is public and not final, so any code can change which notification the create and
	 * destroy steps cancel; each step reads the value when it runs.
	 */
	public static int NOTIFICATION_ID = 1;

	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return START_STICKY;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	@Override
	public void onDestroy() {
		notificationManager.cancel(NOTIFICATION_ID);
	}

}
