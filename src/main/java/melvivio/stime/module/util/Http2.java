/*
 * Sends blocking HTTP GET and POST requests through OkHttp and returns the response body as a
 * string. Every method builds its own OkHttpClient with the same TLS setup on API 24 and above,
 * the shared protocol list and timeouts, then builds one Request and executes it on the calling
 * thread, so callers must stay off the Android main thread. The String[] overloads turn
 * alternating name, value entries into BasicNameValuePair lists and delegate to the list
 * overloads, which add the pairs as query parameters, url-encoded form fields or multipart fields.
 * Most overloads log failures and return null; get(url, timeout) and the list-form post(url,
 * params, cookie) let exceptions reach the caller.
 */
package melvivio.stime.module.util;

import android.app.ProgressDialog;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class Http2 {
	/**
	 * Connect timeout in milliseconds for overloads without a timeout argument; the progress
	 * upload multiplies it by the file count once five or more files are sent.
	 */
	private static int CONNECTION_TIMEOUT = (10 * 1000);	 // 10초
	/**
	 * Read and write timeout in milliseconds, used alongside CONNECTION_TIMEOUT and scaled the
	 * same way by the progress upload.
	 */
	private static int READ_WRITE_TIMEOUT = (5 * 1000);		// 5초

	/**
	 * Protocol preference shared by every client built here; HTTP/2 is used only when the server
	 * agrees to it during the TLS handshake, otherwise the connection uses HTTP/1.1, which OkHttp
	 * requires to be present in this list.
	 */
	private static ArrayList<Protocol> protocolList = new ArrayList<>(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));

	/**
	 * Plain GET to the url as given, with one timeout in milliseconds for connect, read and write;
	 * exceptions from URL parsing or the network propagate to the caller.
	 */
	public static String get(String url, int timeout) throws Exception {
		Debug.err("URL: " + url);
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// From API 24 up the client accepts a single TLS spec based on MODERN_TLS but allowing
		// every TLS version and cipher suite the socket has enabled; with no cleartext spec in the
		// list, plain http URLs cannot connect on these devices, while older devices keep OkHttp's
		// default specs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			builder.connectionSpecs(
					Collections.singletonList(
							new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
								.allEnabledTlsVersions()
								.allEnabledCipherSuites()
								.build()
					)
			);
		}
		builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS)
				.writeTimeout(timeout, TimeUnit.MILLISECONDS)
				.protocols(protocolList);
		OkHttpClient okHttpClient = builder.build();

		Request request = new Request.Builder()
				.url(url)
				.get()
				.build();

		// execute() blocks the calling thread until the response headers arrive or a timeout
		// fires.
		Response response = okHttpClient.newCall(request).execute();
		if (response != null) {
			// The status code is not checked, so an error page body is returned just like a
			// success body; string() reads the whole body into memory and closes it.
			return response.body().string();
		} else return null;
	}

	/**
	 * Pairs alternating entries, e.g. {"id", "7", "page", "2"} becomes id=7 and page=2; a trailing
	 * name with no value is dropped by the length - 1 bound. Delegates to the list overload with
	 * default timeouts and returns null on any failure.
	 */
	public static String get(String url, String[] nameValues, String authCookie) throws Exception {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
		if (nameValues != null) {
			for(int i = 0; i < nameValues.length - 1; i += 2) {
				Debug.err(nameValues[i] + " = " + nameValues[i + 1]);
				httpParams.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
		}

		try {
			return get(url, httpParams, authCookie);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * GET with the default 10 s connect and 5 s read/write timeouts; the pairs are appended to any
	 * query already in url and an optional Cookie header is added. Any exception is logged and
	 * gives null.
	 */
	public static String get(String url, ArrayList<BasicNameValuePair> httpParams, String authCookie) throws Exception {
		Debug.err("GET: " + url);

		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.connectionSpecs(
						Collections.singletonList(
								new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
									.allEnabledTlsVersions()
									.allEnabledCipherSuites()
									.build()
						)
				);
			}
			builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
					.readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
					.writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
					.protocols(protocolList);
			OkHttpClient okHttpClient = builder.build();

			// HttpUrl.parse returns null for a url it cannot parse, so newBuilder() throws and the
			// catch below turns that into a null result.
			HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
			if (httpParams != null) {
				// addQueryParameter percent-encodes names and values and keeps duplicates, so two
				// pairs with the same name produce two query entries.
				for (int i = 0; i < httpParams.size(); ++i) {
					urlBuilder.addQueryParameter(httpParams.get(i).getName(), httpParams.get(i).getValue());
				}
			}
			String linkURL = urlBuilder.build().toString();

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(linkURL);
			requestBuilder.get();
			// The cookie string is sent verbatim as one Cookie header, so it must already be in
			// name=value; name2=value2 form.
			if (authCookie != null) requestBuilder.addHeader("Cookie", authCookie);
			Request request = requestBuilder.build();

			Response response = okHttpClient.newCall(request).execute();
			if (response != null) {
				return response.body().string();
			}
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Same pairing as the three-argument String[] overload, but passes a caller timeout in
	 * milliseconds for connect, read and write.
	 */
	public static String get(String url, String[] nameValues, String authCookie, int timeout) throws Exception {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
		if (nameValues != null) {
			for(int i = 0; i < nameValues.length - 1; i += 2) {
				Debug.err(nameValues[i] + " = " + nameValues[i + 1]);
				httpParams.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
		}

		try {
			return get(url, httpParams, authCookie, timeout);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Identical to the default-timeout list GET except that one timeout value replaces both
	 * CONNECTION_TIMEOUT and READ_WRITE_TIMEOUT; HttpAsyncTask picks this overload when its
	 * timeout is positive.
	 */
	public static String get(String url, ArrayList<BasicNameValuePair> httpParams, String authCookie, int timeout) throws Exception {
		Debug.err("GET: " + url);

		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.connectionSpecs(
						Collections.singletonList(
								new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
									.allEnabledTlsVersions()
									.allEnabledCipherSuites()
									.build()
						)
				);
			}
			builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
					.readTimeout(timeout, TimeUnit.MILLISECONDS)
					.writeTimeout(timeout, TimeUnit.MILLISECONDS)
					.protocols(protocolList);
			OkHttpClient okHttpClient = builder.build();

			HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
			if (httpParams != null) {
				for (int i = 0; i < httpParams.size(); ++i) {
					urlBuilder.addQueryParameter(httpParams.get(i).getName(), httpParams.get(i).getValue());
				}
			}
			String linkURL = urlBuilder.build().toString();

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(linkURL);
			requestBuilder.get();
			if (authCookie != null) requestBuilder.addHeader("Cookie", authCookie);
			Request request = requestBuilder.build();

			Response response = okHttpClient.newCall(request).execute();
			if (response != null) {
				return response.body().string();
			}
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Sends the pairs as an application/x-www-form-urlencoded body; a null or empty list still
	 * posts an empty form. Failures are not caught here and reach the caller.
	 */
	public static String post(String url, ArrayList<BasicNameValuePair> httpParams, String authCookie) throws Exception {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			builder.connectionSpecs(
					Collections.singletonList(
							new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
								.allEnabledTlsVersions()
								.allEnabledCipherSuites()
								.build()
					)
			);
		}
		builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
				.readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
				.writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
				.protocols(protocolList);
		OkHttpClient okHttpClient = builder.build();

		FormBody.Builder formDataBuilder = new FormBody.Builder();
		if (httpParams != null && !httpParams.isEmpty()) {
			for (int i = 0; i < httpParams.size(); ++i) {
				formDataBuilder.add(httpParams.get(i).getName(), httpParams.get(i).getValue());
			}
		}
		FormBody formBody = formDataBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.post(formBody);
		if (authCookie != null) requestBuilder.addHeader("Cookie", authCookie);
		Request request = requestBuilder.build();

		Response response = okHttpClient.newCall(request).execute();
		if (response != null) {
			return response.body().string();
		} else return null;
	}

	/**
	 * Builds the pairs from alternating entries, then delegates to the single-file multipart POST,
	 * which sends the file under the field called name.
	 */
	public static String post(String url, String[] nameValues, String authCookie, File file, String name) {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
		if (nameValues != null) {
			for(int i = 0; i < nameValues.length - 1; i += 2) {
				Debug.err(nameValues[i] + " = " + nameValues[i + 1]);
				httpParams.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
		}

		try {
			return post(url, httpParams, authCookie, file, name);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Builds the pairs from alternating entries and delegates to the multi-file multipart POST,
	 * which names each file part prefix plus its index.
	 */
	public static String post(String url, String[] nameValues, String authCookie, ArrayList<File> files, String prefix) {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
		if (nameValues != null) {
			for(int i = 0; i < nameValues.length - 1; i += 2) {
				Debug.err(nameValues[i] + " = " + nameValues[i + 1]);
				httpParams.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
		}

		try {
			return post(url, httpParams, authCookie, files, prefix);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Builds the pairs from alternating entries and delegates to the progress-reporting multipart
	 * POST; fileMap, fieldNameList and progressDlg are passed through unchanged.
	 */
	public static String post(ProgressDialog progressDlg, String url, String[] nameValues, String authCookie, HashMap<String, ArrayList<File>> fileMap, ArrayList<String> fieldNameList) {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
		if (nameValues != null) {
			for(int i = 0; i < nameValues.length - 1; i += 2) {
				Debug.err(nameValues[i] + " = " + nameValues[i + 1]);
				httpParams.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
		}

		try {
			return post(progressDlg, url, httpParams, authCookie, fileMap, fieldNameList);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Multipart/form-data POST carrying at most one file plus text fields, with default timeouts;
	 * errors, including a null httpParams list, are logged and give null.
	 */
	public static String post(String url, ArrayList<BasicNameValuePair> httpParams, String authCookie, File file, String name) {
		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.connectionSpecs(
						Collections.singletonList(
								new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
									.allEnabledTlsVersions()
									.allEnabledCipherSuites()
									.build()
						)
				);
			}
			builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
					.readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
					.writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
					.protocols(protocolList);
			OkHttpClient okHttpClient = builder.build();

			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
			multipartBuilder.setType(MultipartBody.FORM);
			// A null file or one that is not a regular file, such as a missing path or a
			// directory, is skipped and the text fields are still sent; the file part's content
			// type is the multipart/form-data type itself, not one derived from the file.
			if (file != null && file.isFile()) {
				multipartBuilder.addFormDataPart(name, file.getName(), RequestBody.create(MultipartBody.FORM, file));
			}
			// Text fields are added after the file parts, so they follow them in the request body.
			for (BasicNameValuePair nv : httpParams) {
				multipartBuilder.addFormDataPart(nv.getName(), nv.getValue());
			}
			MultipartBody multipartBody = multipartBuilder.build();

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			requestBuilder.post(multipartBody);
			if (authCookie != null) requestBuilder.addHeader("Cookie", authCookie);
			Request request = requestBuilder.build();

			Response response = okHttpClient.newCall(request).execute();
			if (response != null) {
				return response.body().string();
			}
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Multipart POST of several files whose field names are prefix plus list index, with default
	 * timeouts; a null files or httpParams list is caught and gives null.
	 */
	public static String post(String url, ArrayList<BasicNameValuePair> httpParams, String authCookie, ArrayList<File> files, String prefix) {
		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.connectionSpecs(
						Collections.singletonList(
								new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
									.allEnabledTlsVersions()
									.allEnabledCipherSuites()
									.build()
						)
				);
			}
			builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
					.readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
					.writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
					.protocols(protocolList);
			OkHttpClient okHttpClient = builder.build();

			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
			multipartBuilder.setType(MultipartBody.FORM);
			for (int i = 0; i < files.size(); ++i) {
				// The index counts every position, skipped ones included: files {a, null, b} with
				// prefix "img" give parts img0 and img2.
				String name = prefix + i;
				if (files.get(i) != null && files.get(i).isFile()) {
					multipartBuilder.addFormDataPart(name, files.get(i).getName(), RequestBody.create(MultipartBody.FORM, files.get(i)));
				}
			}
			for (BasicNameValuePair nv : httpParams) {
				multipartBuilder.addFormDataPart(nv.getName(), nv.getValue());
			}
			MultipartBody multipartBody = multipartBuilder.build();

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			requestBuilder.post(multipartBody);
			if (authCookie != null) requestBuilder.addHeader("Cookie", authCookie);
			Request request = requestBuilder.build();

			Response response = okHttpClient.newCall(request).execute();
			if (response != null) {
				return response.body().string();
			}
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Multipart POST where each file takes its field name from fieldNameList at the same index;
	 * fieldNameList needs an entry at every index whose file is sent, otherwise the exception is
	 * caught and null returned.
	 */
	public static String post(String url, ArrayList<BasicNameValuePair> httpParams, String authCookie, ArrayList<File> files, ArrayList<String> fieldNameList) {
		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.connectionSpecs(
						Collections.singletonList(
								new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
									.allEnabledTlsVersions()
									.allEnabledCipherSuites()
									.build()
						)
				);
			}
			builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
					.readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
					.writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
					.protocols(protocolList);
			OkHttpClient okHttpClient = builder.build();

			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
			multipartBuilder.setType(MultipartBody.FORM);
			for (int i = 0; i < files.size(); ++i) {
				if (files.get(i) != null && files.get(i).isFile()) {
					multipartBuilder.addFormDataPart(fieldNameList.get(i), files.get(i).getName(), RequestBody.create(MultipartBody.FORM, files.get(i)));
				}
			}
			for (BasicNameValuePair nv : httpParams) {
				multipartBuilder.addFormDataPart(nv.getName(), nv.getValue());
			}
			MultipartBody multipartBody = multipartBuilder.build();

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			requestBuilder.post(multipartBody);
			if (authCookie != null) requestBuilder.addHeader("Cookie", authCookie);
			Request request = requestBuilder.build();

			Response response = okHttpClient.newCall(request).execute();
			if (response != null) {
				return response.body().string();
			}
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Multipart POST that scales its timeouts with the number of files and reports upload progress
	 * to progressDlg. Only the "photo", "vod" and "vote" lists are counted for the timeouts, while
	 * the parts sent are those named in fieldNameList, each of which must be a key of fileMap.
	 */
	public static String post(ProgressDialog progressDlg, String url, ArrayList<BasicNameValuePair> httpParams, String authCookie, HashMap<String, ArrayList<File>> fileMap, ArrayList<String> fieldNameList) {
		try {
			int fileCount = 0;
			if (fileMap.containsKey("photo")) {
				fileCount += fileMap.get("photo").size();
			}
			if (fileMap.containsKey("vod")) {
				fileCount += fileMap.get("vod").size();
			}
			if (fileMap.containsKey("vote")) {
				fileCount += fileMap.get("vote").size();
			}

			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.connectionSpecs(
						Collections.singletonList(
								new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
									.allEnabledTlsVersions()
									.allEnabledCipherSuites()
									.build()
						)
				);
			}
			builder.protocols(protocolList);
			// Below five files the base timeouts apply; from five up each one is multiplied by the
			// count, e.g. 3 photos and 2 vods give fileCount 5, so 50000 ms connect and 25000 ms
			// read and write.
			if (fileCount < 5) {
				builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
				builder.readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
				builder.writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
			} else {
				builder.connectTimeout(CONNECTION_TIMEOUT * fileCount, TimeUnit.MILLISECONDS);
				builder.readTimeout(READ_WRITE_TIMEOUT * fileCount, TimeUnit.MILLISECONDS);
				builder.writeTimeout(READ_WRITE_TIMEOUT * fileCount, TimeUnit.MILLISECONDS);
			}
			OkHttpClient okHttpClient = builder.build();

			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
			multipartBuilder.setType(MultipartBody.FORM);
			for (int f = 0; f < fieldNameList.size(); ++f) {
				String fieldName = fieldNameList.get(f);
				ArrayList<File> files = fileMap.get(fieldName);
				for (int i = 0; i < files.size(); ++i) {
					// Part names are the field name plus index, e.g. the "photo" list yields
					// photo0, photo1 and so on.
					String name = fieldName + i;
					if (files.get(i) != null && files.get(i).isFile()) {
						multipartBuilder.addFormDataPart(name, files.get(i).getName(), RequestBody.create(MultipartBody.FORM, files.get(i)));
					}
				}
			}
			for (BasicNameValuePair nv : httpParams) {
				multipartBuilder.addFormDataPart(nv.getName(), nv.getValue());
			}
			MultipartBody multipartBody = multipartBuilder.build();
			// The multipart body is wrapped in TyaRequestBody with a listener that turns num out
			// of max into a whole percentage for the dialog, e.g. 512 of 2048 gives 25; max being
			// a float keeps the division from truncating to 0.
			TyaRequestBody requestBody = new TyaRequestBody(multipartBody, new TyaRequestBody.ProgressListener() {
				@Override
				public void transferred(long num, float max) {
					progressDlg.setProgress((int) ((num / max) * 100));
				}
			});

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			requestBuilder.post(requestBody);
			if (authCookie != null) requestBuilder.addHeader("Cookie", authCookie);
			Request request = requestBuilder.build();

			Response response = okHttpClient.newCall(request).execute();
			if (response != null) {
				return response.body().string();
			}
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	/**
	 * Form-encoded POST from alternating name, value entries; wraps the list overload so that its
	 * exceptions are logged and become null.
	 */
	public static String post(String url, String[] nameValues, String authCookie) {
		ArrayList<BasicNameValuePair> httpParams = new ArrayList<>();
		if (nameValues != null) {
			for(int i = 0; i < nameValues.length - 1; i += 2) {
				Debug.err(nameValues[i] + " = " + nameValues[i + 1]);
				httpParams.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
		}

		try {
			return post(url, httpParams, authCookie);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}
}
