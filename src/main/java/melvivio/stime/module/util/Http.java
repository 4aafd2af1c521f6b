/*
 * Sends blocking HTTP GET and POST requests through Apache HttpClient and returns the response
 * body as a trimmed string, or null for an empty body or, in most overloads, a failure. The
 * String[] overloads flatten alternating key and value entries into name-value pairs and pass them
 * to the list-based overloads. Those build a fresh DefaultHttpClient on each call, set the
 * connection and socket timeouts, add an optional Cookie header and execute the request. GETs
 * append the pairs as a UTF-8 query string, while POSTs send them either as a URL-encoded form or
 * as text parts of a multipart body next to file parts. Every response body is turned into text by
 * read, and calls share no state except the TIMEOUT value.
 */
package melvivio.stime.module.util;

import android.app.ProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class Http {
	/**
	 * Default connection and socket timeout in milliseconds (30 seconds), used by every overload
	 * without a timeout argument except the progress upload with five or more files.
	 */
	private static int TIMEOUT = 30000;

	/**
	 * Plain GET with a caller-chosen timeout in milliseconds for both connecting and reading; it
	 * sends no cookie or query pairs, and network exceptions reach the caller.
	 */
	public static String get(String url, int ioTimeout) throws Exception {
		Debug.err("URL: " + url);
		
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams param = client.getParams();
		
		HttpConnectionParams.setConnectionTimeout(param, ioTimeout);
		HttpConnectionParams.setSoTimeout(param, ioTimeout);
		client.setParams(param);
		
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		if (response != null) {
			return read(response);
		} else {
			return null;
		}
	}
	
	/**
	 * Wrapper where extra holds keys at even indexes and values at odd ones, e.g.
	 * {"id","7","page","2"} becomes id=7 and page=2; an odd trailing key is dropped because the
	 * loop stops before length-1.
	 */
	public static String get(String url, String[] extra, String cookie) throws Exception {
		ArrayList<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		if (extra != null) {
			for (int i=0; i<extra.length-1; i+=2) {
				Debug.err(extra[i] + " = " + extra[i+1]);
				pair.add(new BasicNameValuePair(extra[i], extra[i+1]));
			}
		}
		
		// Exceptions from the delegate are logged and turned into null, so a failure and an empty
		// body both yield null.
		try {
			return get(url, pair, cookie);
		} catch(Exception e) {
			Debug.err(e);
			return null;
		}
	}
	
	/**
	 * List-based GET using TIMEOUT; any exception inside the request is logged and yields null.
	 */
	public static String get(String url, ArrayList<BasicNameValuePair> pair, String cookie) throws Exception {
		Debug.err("GET: " + url);
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams param = client.getParams();
			
			HttpConnectionParams.setConnectionTimeout(param, TIMEOUT);
			HttpConnectionParams.setSoTimeout(param, TIMEOUT);
			client.setParams(param);
			
			HttpGet get;
			// A non-null list, even an empty one, adds "?"; e.g. [("q","a b")] gives url?q=a+b,
			// and an empty list gives url followed by a bare "?".
			if (pair != null) {
				String query = URLEncodedUtils.format(pair, HTTP.UTF_8);
				get = new HttpGet(url + "?" + query);
			} else {
				get = new HttpGet(url);
			}
			
			// The cookie string is sent verbatim as a single Cookie header; null sends none.
			if (cookie != null) {
				get.setHeader("Cookie", cookie);
			}
			
			HttpResponse response = client.execute(get);
			if (response != null) {
				return read(response);
			}
		} catch (Exception e) { Debug.err(e); }
		return null;
	}
	
	/**
	 * Same pairing rule as the other String[] wrappers, but passes ioTimeout through instead of
	 * using TIMEOUT.
	 */
	public static String get(String url, String[] extra, String cookie, int ioTimeout) throws Exception {
		ArrayList<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		if (extra != null) {
			for (int i=0; i<extra.length-1; i+=2) {
				Debug.err(extra[i] + " = " + extra[i+1]);
				pair.add(new BasicNameValuePair(extra[i], extra[i+1]));
			}
		}
		
		try {
			return get(url, pair, cookie, ioTimeout);
		} catch(Exception e) {
			Debug.err(e);
			return null;
		}
	}
	
	/**
	 * Identical to the TIMEOUT-based list GET except that ioTimeout sets both timeouts.
	 */
	public static String get(String url, ArrayList<BasicNameValuePair> pair, String cookie, int ioTimeout) throws Exception {
		Debug.err("GET: " + url);
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams param = client.getParams();
			
			HttpConnectionParams.setConnectionTimeout(param, ioTimeout);
			HttpConnectionParams.setSoTimeout(param, ioTimeout);
			client.setParams(param);
			
			HttpGet get;
			if (pair != null) {
				String query = URLEncodedUtils.format(pair, HTTP.UTF_8);
				get = new HttpGet(url + "?" + query);
			} else {
				get = new HttpGet(url);
			}
			
			if (cookie != null) {
				get.setHeader("Cookie", cookie);
			}
			
			HttpResponse response = client.execute(get);
			if (response != null) {
				return read(response);
			}
		} catch (Exception e) { Debug.err(e); }
		return null;
	}
	
	/**
	 * Form POST where the pairs become a UTF-8 application/x-www-form-urlencoded body and a null
	 * list sends no body; exceptions propagate here, unlike in the multipart overloads.
	 */
	public static String post(String url, ArrayList<BasicNameValuePair> pair,String cookie ) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams param = client.getParams();
		
		HttpConnectionParams.setConnectionTimeout(param, TIMEOUT);
		HttpConnectionParams.setSoTimeout(param, TIMEOUT);
		client.setParams(param);
		
		HttpPost post = new HttpPost(url);
		if (cookie != null) {
			post.setHeader("Cookie", cookie);
		}
		if (pair != null) {
			post.setEntity(new UrlEncodedFormEntity(pair, HTTP.UTF_8));
		}
		
		HttpResponse response = client.execute(post);
		if (response != null) return read(response);
		else return null;
	}
	
	/**
	 * Single-file wrapper; pair is always non-null here, so the delegate's loop over text fields
	 * cannot fail on a null list.
	 */
	public static String post(String url, String[] extra, String cookie, File file, String fileType) {
		ArrayList<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		if (extra != null) {
			for (int index=0; index<extra.length-1; index+=2) {
				Debug.err(extra[index] + " = " + extra[index + 1]);
				pair.add(new BasicNameValuePair(extra[index], extra[index+1]));
			}
		}
		try {
			return post(url, pair, cookie, file, fileType);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}
	
	public static String post(String url, String[] extra, String cookie, ArrayList<File> files, String fileType) {
		ArrayList<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		if (extra != null) {
			for (int index=0; index<extra.length-1; index+=2) {
				Debug.err(extra[index] + " = " + extra[index + 1]);
				pair.add(new BasicNameValuePair(extra[index], extra[index+1]));
			}
		}
		try {
			return post(url, pair, cookie, files, fileType);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}
	
	/**
	 * Wrapper for the progress upload; exceptions are logged and turned into null.
	 */
	public static String post(ProgressDialog progressDlg, String url, String[] extra, String cookie, HashMap<String, ArrayList<File>> hash, ArrayList<String> fileType) {
		ArrayList<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		if (extra != null) {
			for (int index=0; index<extra.length-1; index+=2) {
				Debug.err(extra[index] + " = " + extra[index + 1]);
				pair.add(new BasicNameValuePair(extra[index], extra[index+1]));
			}
		}
		try {
			return post(progressDlg, url, pair, cookie, hash, fileType);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}
	
	public static String post(String url, ArrayList<BasicNameValuePair> pair, String cookie, File file, String fileType) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams param = client.getParams();
	
			HttpConnectionParams.setConnectionTimeout(param, TIMEOUT);
			HttpConnectionParams.setSoTimeout(param, TIMEOUT);
			client.setParams(param);
			
			HttpPost post = new HttpPost(url);
			if (cookie != null) {
				post.setHeader("Cookie", cookie);
			}
			
			MultipartEntity multi = new MultipartEntity();
			// The file becomes a part named fileType only if it exists as a regular file;
			// otherwise it is left out and the text fields are still sent.
			if (file != null && file.isFile()) {
				FileBody bin = new FileBody(file);
				multi.addPart(fileType, bin);
			}
			
			// Each pair becomes a UTF-8 text part; a null pair list throws here, and the catch
			// below turns that into null.
			for (BasicNameValuePair value : pair) {
				StringBody body = new StringBody(value.getValue(), Charset.forName(HTTP.UTF_8));
				multi.addPart(value.getName(), body);
			}
			post.setEntity(multi);
			
			HttpResponse response = client.execute(post);
			if (response != null) { return read(response);}
		} catch(Exception e) { Debug.err(e); }
		return null;
	}
	
	public static String post(String url, ArrayList<BasicNameValuePair> pair, String cookie, ArrayList<File> files, String fileType) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams param = client.getParams();
	
			HttpConnectionParams.setConnectionTimeout(param, TIMEOUT);
			HttpConnectionParams.setSoTimeout(param, TIMEOUT);
			client.setParams(param);
			
			HttpPost post = new HttpPost(url);
			if (cookie != null) {
				post.setHeader("Cookie", cookie);
			}
			
			MultipartEntity multi = new MultipartEntity();
			// Part names are fileType plus the list index, e.g. "img" gives img0 and img1; a
			// skipped entry leaves a gap in the numbering rather than shifting later names.
			for (int i=0; i<files.size(); i++) {
				String tmp = fileType + i;
				if (files.get(i) != null && files.get(i).isFile()) {
					FileBody bin = new FileBody(files.get(i));
					multi.addPart(tmp, bin);
				}
			}
			
			for (BasicNameValuePair value : pair) {
				StringBody body = new StringBody(value.getValue(), Charset.forName(HTTP.UTF_8));
				multi.addPart(value.getName(), body);
			}
			post.setEntity(multi);
			
			HttpResponse response = client.execute(post);
			if (response != null) { return read(response); }
		} catch(Exception e) { Debug.err(e); }
		return null;
	}
	
	public static String post(String url, ArrayList<BasicNameValuePair> pair, String cookie, ArrayList<File> files, ArrayList<String> nameList) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams param = client.getParams();
	
			HttpConnectionParams.setConnectionTimeout(param, TIMEOUT);
			HttpConnectionParams.setSoTimeout(param, TIMEOUT);
			client.setParams(param);
			
			HttpPost post = new HttpPost(url);
			if (cookie != null) {
				post.setHeader("Cookie", cookie);
			}
			
			MultipartEntity multi = new MultipartEntity();
			for (int i=0; i<files.size(); i++) {
				if (files.get(i) != null && files.get(i).isFile()) {
					FileBody bin = new FileBody(files.get(i));
					// nameList supplies each file's part name by the same index, so it needs at
					// least as many entries as files.
					multi.addPart(nameList.get(i), bin);
				}
			}
			
			for (BasicNameValuePair value : pair) {
				StringBody body = new StringBody(value.getValue(), Charset.forName(HTTP.UTF_8));
				multi.addPart(value.getName(), body);
			}
			post.setEntity(multi);
			
			HttpResponse response = client.execute(post);
			if (response != null) { return read(response); }
		} catch(Exception e) { Debug.err(e); }
		return null;
	}
	
	
	/**
	 * hash maps a type name to its files, and typeNames picks which types are sent and in what
	 * order.
	 */
	public static String post(final ProgressDialog progressDlg, String url, ArrayList<BasicNameValuePair> pair, String cookie, HashMap<String, ArrayList<File>> hash, ArrayList<String> typeNames) {
		try {
			int fileCount  = 0;
			// Only the photo, vod and vote lists count toward the timeout, whatever typeNames
			// contains.
			if (hash.containsKey("photo")) fileCount += hash.get("photo").size();
			if (hash.containsKey("vod")) fileCount += hash.get("vod").size();
			if (hash.containsKey("vote")) fileCount += hash.get("vote").size();

			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams param = client.getParams();
	
			// Larger uploads get 8 seconds per file
			if ( fileCount < 5) {
				HttpConnectionParams.setConnectionTimeout(param, TIMEOUT);
				HttpConnectionParams.setSoTimeout(param, TIMEOUT);
			} else {
				// E.g. 6 files give 6 * 8 * 1000 = 48000 ms, and exactly 5 files give 40000 ms,
				// above the 30000 ms default.
				int dynamicTimeout = fileCount * 8 * 1000;
				HttpConnectionParams.setConnectionTimeout(param, dynamicTimeout);
				HttpConnectionParams.setSoTimeout(param, dynamicTimeout);
			}
			client.setParams(param);
			
			HttpPost post = new HttpPost(url);
			if (cookie != null) {
				post.setHeader("Cookie", cookie);
			}
			
			TyaMultipartEntity multi = new TyaMultipartEntity(new TyaMultipartEntity.ProgressListener() 	{
				@Override
				public void transferred(long num, float totalSize) {
					// The listener turns the two values it receives into a whole percent for the
					// dialog, e.g. 512 of 2048 gives 25; progressDlg must be non-null.
					int progress = (int)(((float)num / totalSize) * 100);
					progressDlg.setProgress(progress);
				}
			});
			for (int i=0; i<typeNames.size(); i++) {
				String typeName = typeNames.get(i);
				// A type name with no entry in hash leaves files null, so the inner loop throws;
				// the exception is caught below and the call returns null.
				ArrayList<File> files = hash.get(typeName);
				
				for (int j=0; j<files.size(); j++) {
					// Numbering restarts for each type, giving names such as photo0, photo1, vod0.
					String tmp = typeName + j;
					if (files.get(j) != null && files.get(j).isFile()) {
						FileBody bin = new FileBody(files.get(j));
						multi.addPart(tmp, bin);
					}
				}
			}
			
			for (BasicNameValuePair value : pair) {
				StringBody body = new StringBody(value.getValue(), Charset.forName(HTTP.UTF_8));
				multi.addPart(value.getName(), body);
			}
			post.setEntity(multi);
			
			HttpResponse response = client.execute(post);
			if (response != null) { return read(response); }
		} catch(Exception e) { Debug.err(e); }
		return null;
	}
	
	/**
	 * Form POST wrapper that pairs extra like the others and returns null instead of throwing.
	 */
	public static String post(String url, String[] extra, String cookie) {
		ArrayList<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		if (extra != null) {
			for (int index=0; index<extra.length-1; index+=2) {
				Debug.err(extra[index] + " = " + extra[index + 1]);
				pair.add(new BasicNameValuePair(extra[index], extra[index+1]));
			}
		}
		try {
			return post(url, pair, cookie);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}
	
	public static String read(HttpResponse response) throws Exception {
		// InputStreamReader without a charset decodes with the platform default charset, not any
		// charset the response declares.
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			// readLine strips each line ending and a \n is appended instead, so \r\n endings come
			// back as \n.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n");
			}
		} finally {
			// Closing in finally releases the response stream even when reading fails partway.
			reader.close();
		}
		// Trimming drops the final newline and any surrounding whitespace; a body that is empty or
		// only whitespace returns null instead of an empty string.
		String contents = buffer.toString().trim();
		if (!contents.equals("")) {
			return contents;
		}
		return null;
	}
}
