/*
 * Masks listed words in text with asterisks. setContext stores the app and starts a background
 * load of a comma-separated raw resource into a shared list. translatesSlangTxt and checkSlangTxt
 * read that list under its lock. Until the load finishes they see no words, so they return the
 * text unchanged or false.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;

public class SlangUtil {
    private static ArrayList<String> slangArray;
    private static BaseApp app;
    private static Context context;

    static {
        slangArray = new ArrayList<>();
    }

    public static void setContext(Context _context) {
        context = _context;
        app = (BaseApp) context.getApplicationContext();

        getSlangTxt();
    }

    public static void getSlangTxt() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    InputStream is = app.getResources().openRawResource(R.raw.slang_str);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Bytes are collected one at a time, and baos.toString decodes them with the
                    // platform default charset.
                    int i = is.read();
                    while (i != -1) {
                        baos.write(i);
                        i = is.read();
                    }

                    // Entries are split on commas only, so spaces or line breaks next to a comma
                    // stay part of the word.
                    String array[] = baos.toString().split(",");
                    // The lock keeps readers from iterating while entries are being added.
                    synchronized (slangArray) { slangArray.addAll(Arrays.asList(array)); }
                    is.close();
                } catch (IOException e) {
                    Debug.err(e);
                    app.toast(R.string.info_get_failed);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) { }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static String translatesSlangTxt(String txt) {
        String changeTxt = txt;
        String word;

        synchronized (slangArray) {
        for(int i = 0; i < slangArray.size(); i++) {
            // Matching is by substring, so a listed word inside a longer word is masked too.
            if(changeTxt.contains(slangArray.get(i))) {
                word = slangArray.get(i);
                String replaceWord = "";

                // The mask has one '*' per character, so a 4-letter word becomes "****" and the
                // text length stays the same.
                for(int n = 0; n < word.length(); n++) replaceWord += "*";

                changeTxt = changeTxt.replace(word, replaceWord);
            }
        }
        }
        return changeTxt;
    }

    public static Boolean checkSlangTxt(String txt) {
        boolean isSlang = false;
        synchronized (slangArray) {
        for(int i = 0; i < slangArray.size(); i++) {
            // The loop does not stop at the first match, so every matching word gets logged.
            if(txt.contains(slangArray.get(i))) {
                Debug.log("SlangWord: " + slangArray.get(i));
                isSlang = true;
            }
        }
        }

        return isSlang;
    }
}
