/*
 * Holds the game's settings as public String fields and fills them from a properties asset. The
 * fields are matched to keys by reflection, so adding a public String field adds a key. init()
 * must run before the URLs or paths are read, because until then the fields are null. It also
 * splits urlList into the base-URL candidates and takes the first candidate as the current base
 * URL.
 */
package com.zalbezo.gp.account;

import android.content.Context;

import com.zalbezo.gp.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The game's settings: ids, keys, server addresses and paths. init() loads them from the
 * assets file gp_config.properties, whose keys are the names of the public fields below; the
 * base-URL candidates are its comma-separated "urlList".
 */
public class GameConfig {
    private static final String SETTINGS_FILE = "gp_config.properties";
    /**
     * One shared instance per process. Its fields keep their values across getInstance calls.
     */
    private static GameConfig instance;
    private Context context;
    private String baseUrl;
    private ArrayList<String> urlList = new ArrayList<>();

    public String gameId, appId, appKey, clientId, clientSecret, coin, publicKey;
    /** AES key of the apiUrl payloads and the web pages' secret. */
    public String aesKey;
    public String apiUrl, backupUrlListUrl, imTokenUrl, buttonLinkUrl, lineChannelId;
    public String bbsUrl, bookingUrl, giftWebUrl, recallGiftUrl, termUrl, morePayUrl, imChatUrl;
    public String activePath, bindAccountPath, bindEyouPath, bindLinePath, bindPhonePath, changePasswordPath,
            checkBindPhonePath, checkPayPath, createAccountPath, eyouLoginPath, findPasswordPath,
            freePurchaseInfoPath, freePurchaseRefundPath, googlePayPath, likePath, lineLoginPath, phoneCodePath,
            reLoginPath, registerPath, snsPath, upgradePath;

    private GameConfig(Context context) {
        this.context = context;
    }

    /**
     * The first call stores the given context as it is; each later non-null context replaces it
     * with its application context. A null context on the first call leaves init() unable to open
     * the asset.
     */
    public static synchronized GameConfig getInstance(Context context) {
        if (instance == null) {
            instance = new GameConfig(context);
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void init() {
        Properties settings = new Properties();
        // If the asset is missing, the error is logged and init returns early. The fields keep
        // their values, and baseUrl and urlList stay as they were.
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            settings.load(in);
        } catch (IOException e) {
            LogUtil.d("no " + SETTINGS_FILE + ": " + e);
            return;
        }
        try {
            // getFields lists only public fields, so baseUrl and urlList are never touched here. A
            // key absent from the file keeps the field's current value, because that value is
            // passed as the default.
            for (Field field : GameConfig.class.getFields()) {
                if (field.getType() == String.class) {
                    field.set(this, settings.getProperty(field.getName(), (String) field.get(this)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Entries are not trimmed, so "a, b" gives "a" and " b". A missing key gives a single
        // empty entry, which then becomes the base URL.
        setUrlList(new ArrayList<>(Arrays.asList(settings.getProperty("urlList", "").split(","))));
        baseUrl = urlList.get(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Lets callers switch to another candidate from getUrlList; init() resets it to the first
     * entry.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Returns the live list, so changes by a caller are seen here.
     */
    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }
}
