/*
 * One-shot AsyncTask that performs an HTTP GET through Http.get on the thread pool and hands the
 * result back to a caller. Each run overload stores the request in fields and then starts the
 * task. doInBackground reads those fields and also resolves a fixed host name into ip.
 * onPostExecute chooses which caller callback to invoke and may parse the response with Gson. An
 * AsyncTask can execute only once, so each request needs a new helper.
 */
package melvivio.stime.module.util;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class TyaWebActionHelper extends AsyncTask<Void, Void, String> {
    private String url;
    private ArrayList<BasicNameValuePair> httpParams;
    private String authCookie;
    private Type returnType;
    private WebActionCallerInterface caller;
    private int timeout;
    private String ip;

    /**
     * This overload never sets authCookie, so it stays null.
     */
    public void run(String url, String[] pair, int timeout, Type returnType, WebActionCallerInterface caller){
        this.url = url;
        this.timeout = timeout;
        this.returnType = returnType;
        this.caller = caller;
        httpParams = new ArrayList<>();
        if(pair != null) {
            // Keys and values alternate in the array, and an odd trailing item is ignored. For
            // example, {"id","7","page"} yields only id=7.
            for (int i = 0; i < pair.length - 1; i += 2) {
                Debug.err(pair[i] + " = " + pair[i + 1]);
                httpParams.add(new BasicNameValuePair(pair[i], pair[i + 1]));
            }
        }
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The list is used by reference and must be non-null, because size() is called on it.
     */
    public void run(String url, ArrayList<BasicNameValuePair> httpParams, String authCookie, int timeout, Type returnType, WebActionCallerInterface caller){
        this.url = url;
        this.httpParams = httpParams;
        this.authCookie = authCookie;
        this.timeout = timeout;
        this.returnType = returnType;
        this.caller = caller;
        for(int i = 0; i < httpParams.size(); i++)
            Debug.err(httpParams.get(i).getName() + " = " + httpParams.get(i).getValue());
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void run(String url, String[] pair, String authCookie, int timeout, Type returnType, WebActionCallerInterface caller){
        this.url = url;
        this.authCookie = authCookie;
        this.timeout = timeout;
        this.returnType = returnType;
        this.caller = caller;
        httpParams = new ArrayList<>();
        if(pair != null) {
            for (int i = 0; i < pair.length - 1; i += 2) {
                Debug.err(pair[i] + " = " + pair[i + 1]);
                httpParams.add(new BasicNameValuePair(pair[i], pair[i + 1]));
            }
        }
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String doInBackground(Void... voids) {

        String result;
        try{
            // If this lookup fails, the exception skips the request entirely and the result
            // becomes null.
            InetAddress inetAddress = InetAddress.getByName("service.example");
            ip = inetAddress.getHostAddress();

            // A positive timeout selects the timeout overload. Zero or a negative value uses the
            // default one.
            if(timeout > 0)
                result = Http.get(url, httpParams, authCookie, timeout);
            else
                result = Http.get(url, httpParams, authCookie);
        } catch (Exception e) {
            Debug.err(e);
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a caller, the result is discarded.
        if(caller == null)
            return;
        try {
            Debug.err("RET: " + result);
            if(result != null) {
                // The literal "false" goes to completed as a raw string even when returnType is
                // set, so Gson never parses it.
                if(result.equals("false")){
                    caller.completed(result, ip);
                    return;
                }

                if(returnType == null)
                    caller.completed(result, ip);
                else {
                    Gson gson = new Gson();
                    // A parse failure lands in the catch below, which calls error and then
                    // errorLog.
                    Object resData = gson.fromJson(result, returnType);
                    caller.completed(resData, ip);
                }
            }else{
                // A null result means the background step threw. failed is called, then errorLog
                // receives the null result with the resolved address.
                caller.failed();
                caller.errorLog(result, ip);
            }
        } catch (Exception e) {
            Debug.err(e);
            caller.error();
            caller.errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), ip);
        }
    }
}
