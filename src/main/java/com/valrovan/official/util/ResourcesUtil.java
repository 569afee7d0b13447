/*
 * Looks up resource ids by name and sets the resources' locale, always through
 * ValroVanContext.context, which must be set first.
 */
package com.valrovan.official.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valrovan.official.common.ValroVanContext;

import java.util.Locale;

/**
 * 按名称查找资源，使用初始化时传入的Context
 */
public class ResourcesUtil {
    private static final ResourcesUtil INSTANCE = new ResourcesUtil();

    public static ResourcesUtil get() {
        return INSTANCE;
    }

    public Resources getResources() {
        return ValroVanContext.context.getResources();
    }

    /**
     * 按初始化时的语言（如 zh-cn、vi-vn）切换资源语言，未设置则跟随系统
     */
    public void setupLocale() {
        String language = ValroVanContext.language;
        if (StringUtils.isEmpty(language)) {
            return;
        }
        String[] parts = language.split("[-_]");
        // Splits on '-' or '_': "vi-vn" gives Locale("vi", "VN"), a bare "zh" gives Locale("zh"),
        // and any third part is ignored.
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1].toUpperCase(Locale.ROOT)) : new Locale(parts[0]);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Updates that context's Resources in place, so later lookups through it use the new
        // locale.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public int getString(String name) {
        return getId(name, "string");
    }

    public int getLayout(String name) {
        return getId(name, "layout");
    }

    private int getId(String name, String type) {
        Context context = ValroVanContext.context;
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
