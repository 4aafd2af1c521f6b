/*
 * Runs one GET off the main thread and hands the outcome to a WebActionCallerInterface on the main
 * thread. A run overload stores the request settings in fields and starts the task on the shared
 * thread pool; doInBackground resolves a fixed host name, records its address and calls Http2.get.
 * onPostExecute then parses the body with Gson when a result type is given and picks the callback.
 * An AsyncTask executes only once, so each instance takes one run call.
 */
package melvivio.stime.module.util;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class HttpAsyncTask extends AsyncTask<Void, Void, String> {
	private String url;
	private ArrayList<BasicNameValuePair> httpParams;
    private String authCookie;
    private int timeout;
    private Type returnType;
    private String ip;
    private WebActionCallerInterface caller;

    // run 함수를 사용해야 한다.
    public HttpAsyncTask() {}

    public void run(String _url, String[] _params, String _authCookie, int _timeout, Type _returnType, WebActionCallerInterface _caller) {
    	url = _url;
		authCookie = _authCookie;
		timeout = _timeout;
		returnType = _returnType;
		caller = _caller;

		httpParams = new ArrayList<>();
		if (_params != null) {
			for(int i = 0; i < _params.length - 1; i += 2) {
				Debug.err(_params[i] + " = " + _params[i + 1]);
				httpParams.add(new BasicNameValuePair(_params[i], _params[i + 1]));
			}
		}
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The list is stored as given, not copied, and must not be null because its entries are logged
     * before the task starts.
     */
    public void run(String _url, ArrayList<BasicNameValuePair> _params, String _authCookie, int _timeout, Type _returnType, WebActionCallerInterface _caller) {
        url = _url;
        httpParams = _params;
        authCookie = _authCookie;
        timeout = _timeout;
        returnType = _returnType;
        caller = _caller;

        for (int i = 0; i < httpParams.size(); ++i) {
            Debug.err(httpParams.get(i).getName() + " = " + httpParams.get(i).getValue());
        }
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	/**
	 * Sets no cookie, so authCookie keeps its null default and no Cookie header is sent.
	 */
	public void run(String _url, String[] _params, int _timeout, Type _returnType, WebActionCallerInterface _caller) {
		url = _url;
    	timeout = _timeout;
		returnType = _returnType;
		caller = _caller;

		httpParams = new ArrayList<>();
		if (_params != null) {
			for(int i = 0; i < _params.length - 1; i += 2) {
				Debug.err(_params[i] + " = " + _params[i + 1]);
				httpParams.add(new BasicNameValuePair(_params[i], _params[i + 1]));
			}
		}
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The lookup comes before the request, so if the name cannot be resolved no request is
			// sent and the result is null.
			ip = InetAddress.getByName("service.example").getHostAddress();
			// A timeout of zero or less selects the default 10 s connect and 5 s read/write
			// overload.
			if (timeout > 0) return Http2.get(url, httpParams, authCookie, timeout);
			else return Http2.get(url, httpParams, authCookie);
		} catch (Exception e) {
			Debug.err(e);
		}
		return null;
	}

	@Override
    protected void onPostExecute(String result) {
		if (caller != null) {
			try {
				Debug.err("RET: "+ result);
				// The literal body false and a null returnType are both delivered as the raw
				// string; otherwise Gson parses it, and a parse error lands in the catch below.
				if (result != null) {
					if (result.equals("false"))
					    caller.completed(result, ip);
					else if (returnType == null)
                        caller.completed(result, ip);
					else {
						Object object = new Gson().fromJson(result, returnType);
						caller.completed(object, ip);
					}
				} else {
					// A null result, from a network error or a failed lookup, calls failed() and
					// then errorLog with a null message.
					caller.failed();
					caller.errorLog(result, ip);
				}
			} catch (Exception e) {
				Debug.err(e);
				caller.error();
				StackTraceElement[] traceElement = e.getStackTrace();
				String errMsg = e.getClass().getName() + ":" + e.getMessage() + " -> " + traceElement[0].toString();
				caller.errorLog(errMsg, ip);
			}
		}
	}
}
