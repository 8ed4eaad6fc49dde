/*
 * Checks the server for a newer app version and offers to download it. updateAppIfNeed posts a
 * version request asynchronously and parses the reply into VersionInfo, keeping it only when its
 * ResponseCode is "40000". shouldUpdate then compares the server version with the installed
 * versionName as floats. When the server's version is higher, a dialog shows the size and release
 * notes, and accepting starts DownloadService with the file URL. Network errors are ignored
 * silently.
 */
package com.valrorio.happyrabbit.utilites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.valrorio.happyrabbit.entities.VersionInfo;
import com.squareup.okhttp.Request;

public class AppUpdateUtils {

    /**
     * The private constructor leaves only the static methods in use.
     */
    private AppUpdateUtils() {
    }

    public static void updateAppIfNeed(final Context context) {

        // Request fields: a device code and the interface name the server dispatches on.
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("device", "3"),
                new OkHttpClientManager.Param("appInterface", "getVersionInfo")
        };

        OkHttpClientManager.postAsyn("http://api.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {

                Log.i("fyd", "version: " + response);

                final VersionInfo versionInfo = parseVersionInfo(response);

                if (shouldUpdate(context, versionInfo)) {
                    showAppUpdateDialog(context, versionInfo);
                }
            }
        }, params);
    }

    /**
     * Returns null both when Gson yields no object and when the response code is not "40000".
     * shouldUpdate treats null as no update, so in either case no dialog appears.
     */
    private static VersionInfo parseVersionInfo(String json) {

        VersionInfo versionInfo = GsonTools.changeGsonToBean(json, VersionInfo.class);
        if (versionInfo == null) {
            return null;
        }

        String responseCode = versionInfo.ResponseCode;

        Log.i("fyd", "versionInfo: " + versionInfo);

        if (!"40000".equals(responseCode)) {
            return null;
        }

        return versionInfo;
    }

    private static void showAppUpdateDialog(final Context context, final VersionInfo versionInfo) {

        // The file size fills the %s in the title exactly as the server sent it.
        String title = String.format("检测到新版本 (%s)", versionInfo.fileSize);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(versionInfo.versionDetail)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        downLoadApk(context, versionInfo.fileUrl);
                    }
                })
                .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * The download itself runs in DownloadService, which receives the URL under its
     * INTENT_DOWN_URL extra.
     */
    private static void downLoadApk(Context context, String apkUrl) {

        Intent downloadServiceIntent = new Intent(context, DownloadService.class);
        downloadServiceIntent.putExtra(DownloadService.INTENT_DOWN_URL, apkUrl);
        context.startService(downloadServiceIntent);
    }

    private static boolean shouldUpdate(Context context, VersionInfo versionOnServer) {

        boolean shouldUpdate = false;

        if (versionOnServer == null) {
            return shouldUpdate;
        }

        // A missing server version counts as 0. Example: server "1.2" and installed "1.1" give 1.2
        // > 1.1, so the result is true; an equal or lower server value leaves it false.
        float versionNumOnServer =
                versionOnServer.version == null ?
                        0 : Float.parseFloat(versionOnServer.version);
        Log.i("fyd", "versionNumOnServer: " + versionNumOnServer);

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionInDevice = packageInfo.versionName;
            // versionName is read as a float, so it has to be a plain decimal such as "1.1".
            float currVersionNum = Float.parseFloat(versionInDevice);

            Log.i("fyd", "currVersionNum: " + currVersionNum);

            if (versionNumOnServer > currVersionNum) {
                shouldUpdate = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the result stays false.
            e.printStackTrace();
        }

        return shouldUpdate;
    }
}
