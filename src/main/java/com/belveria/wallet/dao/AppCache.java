/*
 * Keeps the app's cached AppCacheData in one shared instance and persists it to a file named
 * custom in the app's files directory. save turns cacheDataRoot into JSON, Base64-encodes it twice
 * and overwrites the file; load reads the file back, decodes it twice and parses it into a new
 * AppCacheData. Errors in either step are only printed, and the in-memory data stays as it was.
 */
package com.belveria.wallet.dao;

import android.app.Application;
import android.content.Context;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.utils.CryptoUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppCache { // 单例模式
    /**
     * Resolved when the class is first loaded, so BaseApplication's context must already be
     * available before any use of AppCache.
     */
    private static final String FILE = BaseApplication.getAppContext().getFilesDir().getPath().toString();
    private static final String FILENAME = "custom";

    public AppCacheData cacheDataRoot = new AppCacheData();

    public CryptoUtils decrypt = new CryptoUtils();

    private AppCache() {
    }

    private final static AppCache instance = new AppCache();

    public static AppCache getInstance() {//提供给外边的放的静态的方法
        return instance;
    }

    public void load(Application application) {
        String input = null;
        BufferedReader in = null;
        FileInputStream fis = null;
        try {
            // open file.
            String chartAconfigFile = FILE + "/custom";
            File file = new File(chartAconfigFile);
            // Creating the file first keeps openFileInput from throwing on first launch; an empty
            // file gives empty input, which the parse step skips.
            if (!file.exists()) {
                file.createNewFile();
            }
            fis = application.openFileInput(FILENAME);
            in = new BufferedReader(new InputStreamReader(fis));
            String eachLine = in.readLine();
            StringBuilder sb = new StringBuilder();
            while (eachLine != null) {
                sb.append(eachLine);
                // Each line is rejoined with a trailing newline, so the text passed to
                // decodeBase64 ends with one.
                sb.append("\n");
                eachLine = in.readLine();
            }
            input = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // json to object.
            if (input != null && !input.equalsIgnoreCase("")) {
                // The two decodes mirror the two encodes in save; changing one side without the
                // other makes existing files unreadable.
                input = decrypt.decodeBase64(input);
                input = decrypt.decodeBase64(input);
                cacheDataRoot = new Gson().fromJson(input, AppCacheData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void save(Application application) {
        FileOutputStream fos = null;
        try {
            // object to json.
            Gson gson = new Gson();
            String output = gson.toJson(cacheDataRoot);
            output = decrypt.encodeBase64(output);
            output = decrypt.encodeBase64(output);
            // save file.
            String chartAconfigFile = FILE + "/custom";
            File file = new File(chartAconfigFile);
            if (!file.exists()) {
                file.createNewFile();
            }
            // MODE_PRIVATE replaces the file's content rather than appending to it.
            fos = application.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fos.write(output.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void update(Application application) {
        // Writes, then rereads the file. When parsing succeeds, cacheDataRoot becomes a new
        // object, so references taken before update no longer point at the live data.
        save(application);
        load(application);
    }
}
