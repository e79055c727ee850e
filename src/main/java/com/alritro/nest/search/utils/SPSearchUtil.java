package com.alritro.nest.search.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 搜索历史的存取：全部关键字以"®"连成一个字符串保存
 */
public class SPSearchUtil {
    private static final String FILENAME = "search_history";
    private static final String KEY_WORDS = "search_words";
    private static SPSearchUtil instance;
    private final SharedPreferences sp;

    private SPSearchUtil(Context context) {
        // The application context is kept, not the caller's, because the singleton outlives any
        // activity.
        sp = context.getApplicationContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPSearchUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPSearchUtil(context);
        }
        return instance;
    }

    public String getSearchWords() {
        return sp.getString(KEY_WORDS, "");
    }

    public void setSearchWords(String words) {
        // apply writes to disk in the background, but a read straight after already sees the new
        // words.
        sp.edit().putString(KEY_WORDS, words).apply();
    }
}
