/*
 * Static store for app-wide data: the chapter tree built from the content repository, user
 * settings in a private SharedPreferences file, the ad config JSON held in memory, bitmaps saved
 * as PNG files in a private directory, and a network check. getChapters depends on MyApplication
 * having created the repository. The preferences instance is created from the first Context passed
 * in and then reused.
 */
package com.seltanex.docsach.dacnhantam.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltanex.docsach.dacnhantam.MyApplication;
import com.seltanex.docsach.dacnhantam.model.ChapterGroup;
import com.seltanex.docsach.dacnhantam.model.ChildItem;
import com.seltanex.docsach.dacnhantam.model.DataEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class AppStore {
    private static ArrayList<ChapterGroup> chapters;
    private static SharedPreferences prefs;
    private static String configJson;

    /**
     * Reads a hex text asset and decrypts it with DataCipher's decrypt cipher, so DataCipher.init
     * must have run first.
     */
    public static String readEncryptedAsset(Context context, String fileName) throws BadPaddingException, IllegalBlockSizeException {
        return DataCipher.decryptString(DataCipher.readAsset(context, fileName));
    }

    /**
     * Builds the groups once and caches them, rebuilding only when the list is empty. Entries
     * arrive in order, each header collecting the entries that follow it. For example, types
     * 0,1,1,0,1 give two groups, with two children and one child.
     */
    public static ArrayList<ChapterGroup> getChapters(){
        if(chapters == null || chapters.size() == 0){
            chapters = new ArrayList<>();
            ArrayList<DataEntry> dataList = MyApplication.getRepository().getAllCategories();
            List<ChildItem> child = new ArrayList<>();
            // Skips saving on the first header, since no group is open yet; any children that come
            // before the first header are dropped when it resets the list.
            boolean firstLoad = true;
            String groupTitle = "";
            for(DataEntry entry : dataList){
                // level 0 entries start a new chapter group; others are its children
                if(entry.getType() == 0){
                    if(firstLoad){
                        firstLoad = false;
                    } else {
                        chapters.add(new ChapterGroup(groupTitle, child));
                    }
                    child = new ArrayList<>();
                    groupTitle = entry.getTitle();
                } else {
                    ChildItem item = new ChildItem(entry.getTitle(), null, entry.getDetailId());
                    child.add(item);
                }
            }
            // Flushes the last open group. With no entries at all, this adds one empty group with
            // a blank title.
            chapters.add(new ChapterGroup(groupTitle, child));
        }
        return chapters;
    }

    /**
     * Resolves a dimen resource id from its name at runtime; getIdentifier returns 0 when no such
     * resource exists.
     */
    public static int getDimenId(Context context, String name){
        String pkgName = context.getPackageName();
        int idRes = context.getResources().getIdentifier(name, "dimen", pkgName);
        return idRes;
    }

    public static void setViewMode(Context ctx, int mode){
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putInt("view_mode", mode);
        // commit writes to storage synchronously, and every setter here does the same.
        editor.commit();
    }

    public static int getViewMode(Context ctx){
        // Defaults to 1 when no view mode has been saved.
        return getPrefs(ctx).getInt("view_mode", 1);
    }

    public static int getScrollPosition(Context ctx){
        // Returns -1 when no position has ever been saved.
        return getPrefs(ctx).getInt("scroll_position", -1);
    }

    public static void setScrollPosition(Context ctx, int height){
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putInt("scroll_position", height);
        editor.commit();
    }

    public static long getLastReadingPage(Context ctx){
        return getPrefs(ctx).getLong("page_last_reading", 0);
    }

    public static void setLastReadingPage(Context ctx, long page){
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putLong("page_last_reading", page);
        editor.commit();
    }

    public static int getPageLength(Context ctx){
        return getPrefs(ctx).getInt("page_length", 0);
    }

    public static void setPageLength(Context ctx, int length){
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putInt("page_length", length);
        editor.commit();
    }

    public static boolean isInstalled(Context ctx){
        return getPrefs(ctx).getBoolean("installed", false);
    }

    public static void setInstalled(Context ctx, boolean value){
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putBoolean("installed", value);
        editor.commit();
    }

    public static String getSizeText(Context ctx){
        // The default is a resource-style name, not a numeric size.
        return getPrefs(ctx).getString("size_text", "text_size_medium");
    }

    public static void setSizeText(Context ctx, String value){
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString("size_text", value);
        editor.commit();
    }

    public static String getFontText(Context ctx){
        return getPrefs(ctx).getString("font_text", "lora_regular.ttf");
    }

    public static void setFontText(Context ctx, String value){
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString("font_text", value);
        editor.commit();
    }

    /**
     * Caches the first preferences instance, so later calls ignore their Context.
     */
    private static SharedPreferences getPrefs(Context context){
        if(prefs == null){
            prefs = context.getSharedPreferences("my_shared", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * True only when there is an active network that reports itself connected, and false when
     * there is no active network.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Kept only in memory, so it is lost when the process ends; an empty string still counts as
     * cached for AdsManager.
     */
    public static void setConfigJson(String data){
        configJson = data;
    }

    public static String getConfigJson(){
        return configJson;
    }

    /**
     * A value saved under config_url overrides the built-in default address.
     */
    public static String getConfigUrl(Context ctx){
        return getPrefs(ctx).getString("config_url", "https://ads-config.example/tam-li-song.json");
    }

    /**
     * Writes the bitmap as a PNG at full quality into the app's private imageDir under the given
     * name. An existing file is never overwritten, so the first saved version stays.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File file = new File(directory, name);
        if (file.exists())
            return;

        FileOutputStream fileOutputStream = null;
        boolean saved = false;

        try {
            try {
                fileOutputStream = new FileOutputStream(file);
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A partial file would stop every later save at the exists check above.
            if (!saved) {
                file.delete();
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be opened, and also when BitmapFactory
     * cannot decode it.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File file = new File(directory, name);
        if (!file.exists())
            return null;

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return BitmapFactory.decodeStream(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
