/*
 * Scans QR codes with the camera and, when a scanned URL on one of two invite hosts has exactly
 * two path segments, opens the matching camp or event through MainActivity. The camera runs only
 * between onResume and onPause. Decoding is switched off on each read so that one code triggers
 * one action; a code that is not recognised shows a toast and turns decoding back on after two
 * seconds. A result for request code 1 with RESULT_OK is passed back to the caller before this
 * activity finishes.
 */
package melvivio.stime.module.main;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.CampMainActivity;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.event.EventDetailActivity;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.util.Debug;

public class QRCodeSearchActivity extends BaseActivity {
	private QRCodeReaderView readerView;
	private ImageView closeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_search);

		bindUIComponents();
		bindListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		readerView.setQRDecodingEnabled(true);
		readerView.startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		readerView.stopCamera();
	}

	private void bindUIComponents() {
		rootArea = findViewById(R.id.rootArea);
		readerView = (QRCodeReaderView) findViewById(R.id.readerView);
		// The camera refocuses every 2000 ms while scanning.
		readerView.setAutofocusInterval(2000L);
		readerView.setTorchEnabled(true);
		readerView.setFrontCamera();
		readerView.setBackCamera();
		closeBtn = (ImageView) findViewById(R.id.closeBtn);
	}

	private void bindListeners() {
		//qr 코드 인식
		readerView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
			@Override
			public void onQRCodeRead(String content, PointF[] points) {
				// Turning decoding off first stops later frames of the same code from firing again
				// while this one is handled.
				readerView.setQRDecodingEnabled(false);
				boolean success = false;
				if (URLUtil.isValidUrl(content)) {
					Uri uri = Uri.parse(content);
					String host = uri.getHost();
					if ("invite-host.example".equals(host) || "invite-short.example".equals(host)) {
						int totalSize = uri.getPathSegments().size();
						// A path such as /camp/123 gives type "camp" and number "123"; any other
						// segment count is rejected.
						if (totalSize == 2) {
							String type = uri.getPathSegments().get(0);
							String no = uri.getLastPathSegment();
							if (type.equals("camp")) {
								success = true;
								Bundle bundle = new Bundle();
								bundle.putSerializable("targetCls", CampMainActivity.class);
								bundle.putSerializable("camp", new Camp(null, no));
								// Only the camp push passes request code 1, which onActivityResult
								// matches; the event push passes none.
								app.push(MainActivity.class, bundle, "message", 1);
							} else if (type.equals("evt")) {
								success = true;
								Bundle bundle = new Bundle();
								bundle.putSerializable("targetCls", EventDetailActivity.class);
								bundle.putSerializable("event", new Event(null, no));
								app.push(MainActivity.class, bundle, "message");
							}
						}
					}
				}
				if (!success) {
					toast(R.string.not_invite_link);
					// Ticks do nothing; after 2000 ms decoding is enabled again so the user can
					// try another code.
					new CountDownTimer(2000, 1000) { //잠시 후 다시 인식할 수 있도록 타이머
						@Override
						public void onTick(long l) {
						}

						@Override
						public void onFinish() {
							readerView.setQRDecodingEnabled(true);
						}
					}.start();
				}
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.err("REQ:" + requestCode + ",RET:" + resultCode + ",DATA:" + data);
		// A cancelled or failed result leaves this screen open for further scanning.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request code 1 is the camp push above; its data is forwarded unchanged to this
		// activity's caller.
		if (requestCode == 1) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
