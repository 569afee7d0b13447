/*
 * Persists the float's x, y and side in the private preferences file "prefer_floating"; each
 * setter commits synchronously, and getters fall back to 0 and false when nothing was saved.
 */
package com.zalbezo.gp.floats;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatPrefs {
    private Context context;

    public FloatPrefs(Context context) {
        this.context = context;
    }

    /**
     * Looked up again on each call; only the Context is held.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("prefer_floating", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public float getX() {
        return getPreferences().getFloat("float_x", 0);
    }

    public void setX(float x) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat("float_x", x);
        // commit writes before returning, so a getX right after sees the new value.
        editor.commit();
    }

    public float getY() {
        return getPreferences().getFloat("float_y", 0);
    }

    public void setY(float y) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat("float_y", y);
        editor.commit();
    }

    public boolean isRight() {
        return getPreferences().getBoolean("is_right", false);
    }

    public void setRight(boolean right) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("is_right", right);
        editor.commit();
    }
}
