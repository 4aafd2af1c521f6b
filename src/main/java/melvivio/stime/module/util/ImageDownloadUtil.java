/*
 * Downloads images over HTTP into a cache folder and reuses them on later calls. The constructor
 * fixes and creates the folder. download() maps a URL path to one flat file name there and fetches
 * only when no non-empty file exists yet. clear() removes the folder and everything below it.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class ImageDownloadUtil {

	private Context context;

	private String rootDir;

	private static ArrayList<Protocol> protocolList = new ArrayList<>(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));

	public ImageDownloadUtil(Context context) {
		this.context = context;

		this.rootDir = this.context.getCacheDir() + "/gt/eventImg/";
		File file = new File(rootDir);
		if(!file.isDirectory()) {
			file.mkdirs();
		}
	}

	public void clear() {
		File root = new File(rootDir);
		if(root.isDirectory()) {
			delete(root);
			root.delete();
		}
	}

	private static void delete(File dir) {
		if(dir.isDirectory()==true) {
			// Recursion empties each subfolder before deleting it, because File.delete only
			// removes empty folders.
			for(File f : dir.listFiles()) {
				if(f.isFile()) {
					f.delete();
				}
				else {
					delete(f);
					f.delete();
				}
			}
		}
	}

	public File download(String path, String server) {

		System.out.println("url " + path);

		File file = new File(rootDir + path.replace("/", "@"));
		// A zero-length file counts as missing and is fetched again.
		if (file.isFile()) if(file.length() > 0L) return file;

		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			// Only on API level 24 are connections limited to TLS 1.2 with one cipher suite, or to
			// plain HTTP.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
				builder.connectionSpecs(Arrays.asList(
                        new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .cipherSuites(CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA)
                                .build(),
					ConnectionSpec.CLEARTEXT
				));
			}

			builder.connectTimeout(3000, TimeUnit.MILLISECONDS).readTimeout(3000, TimeUnit.MILLISECONDS)
					.writeTimeout(3000, TimeUnit.MILLISECONDS).protocols(protocolList);
			OkHttpClient client = builder.build();
			// server is prefixed as given, so it must carry the scheme and any separator that path
			// does not start with.
			String url = server + path;
			Request req = new Request.Builder().url(url).get().build();
			try (Response res = client.newCall(req).execute()) {
			// A non-2xx status is sent to the catch block, so no file is kept for it.
			if(!res.isSuccessful()) throw new IOException("HTTP " + res.code());

			final int MAX_BUFFER = 1024;
			byte[] buf = new byte[MAX_BUFFER];
			int len = 0;
			InputStream is = res.body().byteStream();
			Debug.err("다운로드 url " + url);
			try (FileOutputStream fos = new FileOutputStream(file)) {
			while(true) {
				len = is.read(buf);
				if(len==-1) break;
				fos.write(buf, 0, len);
			}
			}
			}
		}
		catch (Exception e) {
			Debug.err(e);
			// Deleting on any failure keeps a half-written file from passing the length check on
			// the next call.
			file.delete();
		}

		// The File is returned even after a failed download, so callers must check that it exists.
		return file;
	}

}
