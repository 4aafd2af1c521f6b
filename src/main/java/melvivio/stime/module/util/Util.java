/*
 * Static helpers for input checks, network status, yes/no dialogs, keyboard control, profile image
 * URLs built from MetaData, file copying, EXIF-aware thumbnails and AES string encryption. The
 * only class-level state is the cipher mode, charset and key that encrypt and decrypt both read,
 * so the two must stay in step for a round trip to work. Some helpers catch exceptions, pass them
 * to Debug.err and return a fallback value, while makeThumb, saveBitmapToFile, encrypt and decrypt
 * throw to the caller.
 */
package melvivio.stime.module.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import melvivio.stime.module.R;
import melvivio.stime.module.object.MetaData;

public class Util {
	public static boolean isValidEmail(String email) {
		Pattern emailPattern = Pattern.compile("^[_a-z0-9-]+([.+][_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$", Pattern.CASE_INSENSITIVE);
		Matcher emailMatcher = emailPattern.matcher(email);
		return emailMatcher.matches();
	}

	/**
	 * The pattern looks for any one character outside the two listed Unicode ranges and ASCII
	 * letters and digits, and the result is negated. So an empty name is valid, and a space or
	 * underscore makes a name invalid.
	 */
	public static boolean isValidNickname(String nickName) {
		Pattern nickNamePattern = Pattern.compile(".*[^\u3131-\u314e\uac00-\ud7a3a-zA-Z0-9].*");
		Matcher nickNameMatcher = nickNamePattern.matcher(nickName);
		return !nickNameMatcher.matches();
	}

	/**
	 * Letters and digits of any script pass, as do the quoted punctuation characters, so a_b.c
	 * gives false while a b gives true because of the space. Null or empty input gives false.
	 */
	public static boolean hasNickSpecialCharacter(String nickName) {
		if (TextUtils.isEmpty(nickName)) {
			return false;
		}
		for (int i = 0; i < nickName.length(); i++) {
			if (!Character.isLetterOrDigit(nickName.charAt(i)) && !"$%_+-.@$".contains("" + nickName.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Spaces count as special, while letters of any script do not. Null or empty input gives
	 * false.
	 */
	public static boolean hasSpecialCharacter(String data) {
		if (TextUtils.isEmpty(data)) {
			return false;
		}
		for (int i = 0; i < data.length(); i++) {
			if (!Character.isLetterOrDigit(data.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts eight digits as yyyyMMdd, with year 1900–2099, month 01–12 and day 01–31. Separators
	 * are rejected, so 19991231 matches and 1999-12-31 does not.
	 */
	public static boolean isValidBirthday(String date) {
		Pattern datePattern = Pattern.compile("^(19|20)[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])$");
		Matcher dateMatcher = datePattern.matcher(date);
		return dateMatcher.matches();
	}

	/**
	 * A null context, a missing or disconnected network, or any exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			if (context == null) {
				return false;
			}
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
			Debug.err(e);
		}
		return false;
	}

	/**
	 * Returns an empty string for a null context and - when not connected. Otherwise it returns
	 * WIFI, or 2G, 3G or LTE by mobile subtype. Unlisted subtypes, other connection types, a
	 * missing ConnectivityManager and exceptions all give UNKNOWN.
	 */
	public static String getNetworkStatus(Context context) {
		try {
			if (context == null) {
				return "";
			}
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isConnected()) {
					return "-";
				} else {
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						return "WIFI";
					} else {
						if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							switch (networkInfo.getSubtype()) {
								case TelephonyManager.NETWORK_TYPE_1xRTT:
								case TelephonyManager.NETWORK_TYPE_CDMA:
								case TelephonyManager.NETWORK_TYPE_EDGE:
								case TelephonyManager.NETWORK_TYPE_IDEN:
								case TelephonyManager.NETWORK_TYPE_GPRS:
									return "2G";
								case TelephonyManager.NETWORK_TYPE_EHRPD:
								case TelephonyManager.NETWORK_TYPE_EVDO_0:
								case TelephonyManager.NETWORK_TYPE_EVDO_A:
								case TelephonyManager.NETWORK_TYPE_EVDO_B:
								case TelephonyManager.NETWORK_TYPE_HSDPA:
								case TelephonyManager.NETWORK_TYPE_HSPA:
								case TelephonyManager.NETWORK_TYPE_HSPAP:
								case TelephonyManager.NETWORK_TYPE_HSUPA:
								case TelephonyManager.NETWORK_TYPE_UMTS:
									return "3G";
								case TelephonyManager.NETWORK_TYPE_LTE:
									return "LTE";
								default:
									return "UNKNOWN";
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Debug.err(e);
		}
		return "UNKNOWN";
	}

	/**
	 * The dialog shows at once; only yes runs the listener, and no just dismisses it.
	 */
	public static void confirm(Context context, int stringId, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(stringId));
		builder.setPositiveButton(context.getString(R.string.yes), listener);
		builder.setNegativeButton(context.getString(R.string.no), null);
		builder.show();
	}

	/**
	 * cancelListener runs when the dialog is dismissed without pressing either button, such as by
	 * the back key.
	 */
	public static void confirm(Context context, int stringId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(stringId));
		builder.setPositiveButton(context.getString(R.string.yes), positiveListener);
		builder.setNegativeButton(context.getString(R.string.no), negativeListener);
		builder.setOnCancelListener(cancelListener);
		builder.show();
	}

	public static void setDrawable(View view, Drawable drawable) {
		// A null drawable leaves the view unchanged and skips the fade-in.
		if (drawable == null) {
			return;
		}
		try {
			// An ImageView takes the drawable as its image content; any other view takes it as its
			// background, through the API 16 setter where available.
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(drawable);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					view.setBackground(drawable);
				else
					view.setBackgroundDrawable(drawable);
			}

			Context context = view.getContext();
			final Animation animation = AnimationUtils.loadAnimation(context, R.anim.image_fade_in);
			view.setAnimation(animation);
			animation.start();
		} catch (Exception e) {
			Debug.err(e);
		}
	}

	public static void showKeyboard(final EditText editText) {
		if (editText == null) {
			return;
		}
		// Posting runs the focus request and the keyboard call later on the UI thread, after work
		// already queued for the view, rather than inside the caller's current step.
		editText.post(new Runnable() {
			public void run() {
				editText.requestFocus();
				InputMethodManager im = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public static void hideKeyboard(final EditText editText) {
		if (editText == null) {
			return;
		}
		editText.post(new Runnable() {
			public void run() {
				InputMethodManager im = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The call needs the view's window token, so it has effect only while the view is
				// attached to a window.
				im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
	}

	/**
	 * The path is the profileThumb directory, then the first two characters of image as a folder,
	 * then /thumb_, image and .jpg, all after the sub image host; image ab12 gives
	 * ...ab/thumb_ab12.jpg. A null metaData, or an empty, one-character or null image, gives an
	 * empty result.
	 */
	public static String getProfileThumbUrl(MetaData metaData, String image) {
		try {
			if (metaData == null || image.isEmpty()) {
				return "";
			}
			String folder = image.substring(0, 2);
			String url = metaData.getImgDir("profileThumb") + folder + "/thumb_" + image + ".jpg";
			return String.format("%s%s", metaData.getSubImgHost(), url);
		} catch (Exception e) {
			Debug.err(e);
		}
		return "";
	}

	/**
	 * Builds the same path on the main image host. There is no empty check, but an empty image
	 * still gives an empty result because substring throws and the exception is caught.
	 */
	public static String getMyProfileThumbUrl(MetaData metaData, String image) {
		try {
			if (metaData == null) {
				return "";
			}
			String folder = image.substring(0, 2);
			String url = metaData.getImgDir("profileThumb") + folder + "/thumb_" + image + ".jpg";
			return String.format("%s%s", metaData.getMainImgHost(), url);
		} catch (Exception e) {
			Debug.err(e);
		}
		return "";
	}

	/**
	 * Full-size variant: it uses the profile directory and the gt_ prefix on the sub image host,
	 * with the same folder and failure rules.
	 */
	public static String getProfileUrl(MetaData metaData, String image) {
		try {
			if (metaData == null) {
				return "";
			}
			String folder = image.substring(0, 2);
			String url = metaData.getImgDir("profile") + folder + "/gt_" + image + ".jpg";
			return String.format("%s%s", metaData.getSubImgHost(), url);
		} catch (Exception e) {
			Debug.err(e);
		}
		return "";
	}

	/**
	 * Builds getProfileUrl's path on the main image host.
	 */
	public static String getProfileMainUrl(MetaData metaData, String image) {
		try {
			if (metaData == null) {
				return "";
			}
			String folder = image.substring(0, 2);
			String url = metaData.getImgDir("profile") + folder + "/gt_" + image + ".jpg";
			return String.format("%s%s", metaData.getMainImgHost(), url);
		} catch (Exception e) {
			Debug.err(e);
		}
		return "";
	}

	public static String getAuthCookie(String token) {
		try {
			// Cx is put before the token; a null token becomes the text null.
			return String.format("COBEE_AUTH=Cx%s", token);
		} catch (Exception e) {
			Debug.err(e);
		}
		return "";
	}

	/**
	 * time is in seconds, and minutes are not wrapped into hours, so 125 gives 02:05 and 6000
	 * gives 100:00.
	 */
	public static String getTimerFormat(int time) {
		int min = time / 60;
		int sec = time % 60;
		return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
	}
	public static String getTimerFormatOneMinute(int min) {
		return String.format(Locale.getDefault(), "%02d", min);
	}

	/**
	 * The result is truncated toward zero: at density 2.0, 10.5 dp gives 21 and 0.4 dp gives 0.
	 */
	public static int toPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * This replaces any touch listener already on btn. Returning false leaves the event
	 * unconsumed, so click handling still runs, and CANCEL restores the normal background when a
	 * press is aborted.
	 */
	public static void makeButtonEffect(final int normal, final int pressed, final Button btn) {
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn.setBackgroundResource(pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn.setBackgroundResource(normal);
				}
				return false;
			}
		});
	}

	/**
	 * dst is overwritten or created, and an empty src gives an empty dst. Failures only reach
	 * Debug.err, so a caller cannot tell a failed or partial copy from a success.
	 */
	public static void copy(File src, File dst) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			long size = inChannel.size();
			long pos = 0;
			long count = 0;
			// Transfer in chunks of just under 64 MB
			while (pos < size) {
				// For a 100,000,000-byte file, the first call moves up to 67,076,096 bytes and the
				// next call moves the remaining 32,923,904.
				count = (size - pos) > ((64 * 1024 * 1024) - (32 * 1024)) ? ((64 * 1024 * 1024) - (32 * 1024)) : (size - pos);
				// pos advances by the bytes actually moved, because transferTo may move fewer than
				// requested.
				pos += inChannel.transferTo(pos, count, outChannel);
			}
			inChannel.close();
			outChannel.close();

			inStream.close();
			outStream.close();
		} catch (IOException e) {
			Debug.err(e);
		} finally {
			try {
				if (inStream != null) inStream.close();
			} catch (IOException e) {
				Debug.err(e);
			}
			try {
				if (outStream != null) outStream.close();
			} catch (IOException e) {
				Debug.err(e);
			}
		}
	}

	/**
	 * Fits the image inside width by height, keeping its aspect ratio, after turning it upright
	 * per its EXIF orientation. Returns null when file is not a regular file.
	 */
	public static Bitmap makeThumb(File file, int width, int height) throws Exception {
		if (!file.isFile()) {
			return null;
		}
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int exifDegree = 0;
		// Mirrored or missing orientation tags leave the image unrotated.
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				exifDegree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				exifDegree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				exifDegree = 270;
				break;
			default:
				exifDegree = 0;
				break;
		}
		Matrix matrix = new Matrix();
		if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
			matrix.preRotate(exifDegree);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This decode reads only the header, filling outWidth and outHeight without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		FileInputStream inStream = new FileInputStream(file);
		BitmapFactory.decodeStream(inStream, null, options);
		inStream.close();
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		// For quarter turns, width and height are swapped so the scale is computed on the upright
		// image.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			int temp = imageWidth;
			imageWidth = imageHeight;
			imageHeight = temp;
		}
		float sampleSize = 1.0f;
		float wScale = (float) imageWidth / width;
		float hScale = (float) imageHeight / height;
		// The larger ratio wins so that both sides fit. A 4000x3000 image in a 400x400 box gives
		// ratios 10 and 7.5, so the thumbnail is 400x300. A 200x100 image gives 0.5 and is
		// upscaled to 400x200.
		sampleSize = wScale > hScale ? wScale : hScale;
		int thumbWidth = (int) (imageWidth / sampleSize);
		int thumbHeight = (int) (imageHeight / sampleSize);

		inStream = new FileInputStream(file);
		options.inJustDecodeBounds = false;
		// The value is truncated to an int, and a value below 1 acts as 1. The decoder rounds down
		// to a power of two, so the decoded bitmap is usually larger than the thumbnail.
		options.inSampleSize = (int) sampleSize;
		Bitmap originBitmap;
		try {
			originBitmap = BitmapFactory.decodeStream(inStream, null, options);
		} finally {
			inStream.close();
		}
		// outWidth and outHeight now hold the subsampled size. The whole bitmap is rotated first,
		// then scaled exactly to the thumbnail size.
		originBitmap = Bitmap.createBitmap(originBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
		return Bitmap.createScaledBitmap(originBitmap, thumbWidth, thumbHeight, true);
	}

	/**
	 * Same flow as the box version, but it scales to a width of size and lets the height follow
	 * the aspect ratio.
	 */
	public static Bitmap makeThumb(File file, int size) throws Exception {
		if (!file.isFile()) {
			return null;
		}
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int exifDegree = 0;
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				exifDegree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				exifDegree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				exifDegree = 270;
				break;
			default:
				exifDegree = 0;
				break;
		}
		Matrix matrix = new Matrix();
		if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
			matrix.preRotate(exifDegree);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream inStream = new FileInputStream(file);
		BitmapFactory.decodeStream(inStream, null, options);
		inStream.close();
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			int temp = imageWidth;
			imageWidth = imageHeight;
			imageHeight = temp;
		}
		// An upright 3000x4000 image with size 600 gives wScale 5, a 600x800 thumbnail and an
		// inSampleSize of 5.
		float wScale = imageWidth / (float) size;
		int thumbWidth = (int) (imageWidth / wScale);
		int thumbHeight = (int) (imageHeight / wScale);
		inStream = new FileInputStream(file);
		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) wScale;
		Bitmap originBitmap;
		try {
			originBitmap = BitmapFactory.decodeStream(inStream, null, options);
		} finally {
			inStream.close();
		}
		originBitmap = Bitmap.createBitmap(originBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
		return Bitmap.createScaledBitmap(originBitmap, thumbWidth, thumbHeight, true);
	}

	/**
	 * Replaces any existing file and writes the bitmap as JPEG at quality 50; I/O errors are
	 * thrown.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, File file) throws Exception {
		if (file.isFile()) {
			file.delete();
		}
		file.createNewFile();
		FileOutputStream outStream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
		outStream.close();
	}

	/**
	 * encrypt and decrypt both use these values, so changing any of them leaves earlier ciphertext
	 * undecryptable under the new settings.
	 */
	private static String MODE = "AES/ECB/PKCS5Padding";
	private static String ENCODE = "UTF-8";
	private static String key = "YOUR_ENCRYPTION_KEY";

	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(MODE);
		byte[] keyBytes = new byte[32];
		byte[] b = key.getBytes(ENCODE);
		int len = b.length;
		// The key is the first 32 UTF-8 bytes of key, zero-padded when shorter, which gives
		// AES-256; decrypt builds the same bytes the same way.
		if (len > keyBytes.length) len = keyBytes.length;
		System.arraycopy(b, 0, keyBytes, 0, len);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] results = cipher.doFinal(text.getBytes(ENCODE));
		// Base64 DEFAULT output contains line breaks, and decrypt decodes it with the same flags.
		return Base64.encodeToString(results, Base64.DEFAULT);
	}

	/**
	 * Reverses encrypt. Text not produced with the same key and settings typically fails with an
	 * exception rather than returning readable output.
	 */
	public static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(MODE);
		byte[] keyBytes = new byte[32];
		byte[] b = key.getBytes(ENCODE);
		int len = b.length;
		if (len > keyBytes.length) len = keyBytes.length;
		System.arraycopy(b, 0, keyBytes, 0, len);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		byte[] results = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(results, ENCODE);
	}
}
