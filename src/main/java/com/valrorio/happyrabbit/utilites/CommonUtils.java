/*
 * Static helpers used across the app. They cover input checks for phone numbers, emails and
 * passwords (several of which report the first failed rule as a toast), formatting of money, time
 * ranges and doubles, network state queries, and storage of the signed-in user's details.
 * saveUserInfo writes those details into a private SharedPreferences file named by
 * USER_INFO_FILE_NAME under the key constants. getUserId, getPhoneNum and getPassword read them
 * back with the defaults -1, "" and "". Toasts all go through showToast, which passes the text to
 * ToastUtil.
 */
package com.valrorio.happyrabbit.utilites;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.UserInfo;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具类
 */

public class CommonUtils {

    /**
     * 检查手机号码是否正确
     *
     * @param number
     * @return
     */
    public static boolean checkPhoneNum(String number) {
        // Strips the country prefix first, then one leading "+" or "0", then all spaces and
        // dashes. Example: "+86 138-0000-0000" becomes "13800000000", which matches prefix 13
        // followed by eight digits.
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        if (number.startsWith("+") || number.startsWith("0")) {
            number = number.substring(1);
        }
        number = number.replace(" ", "").replace("-", "");
        System.out.print("号码：" + number);
        // Accepts exactly 11 digits whose first three fit the listed 13x, 15x, 17x and 18x
        // prefixes.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-3,5-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 检查电话号码，并且给出提示
     *
     * @param context
     * @param number
     * @return
     */
    public static boolean checkPhoneNum(Context context, String number) {
        // Only the exact empty string gets the prompt to enter a number; any other failing value
        // gets the prompt for a correct number.
        if ("".equals(number)) {
            showToast(context, "请输入手机号");
            return false;
        }

        boolean res = checkPhoneNum(number);
        if (!res) {
            showToast(context, "请输入正确的手机号");
            return false;
        }
        return true;
    }


    /**
     * 检查Email是否正确
     *
     * @param email
     * @return
     */
    public static boolean checkEmail(String email) {
        // The local part allows letters, digits, underscore, dash and dot. The domain is either
        // dot-ended labels or a bracketed three-part numeric prefix. It ends with 2 to 4 letters
        // or 1 to 3 digits, plus an optional closing bracket.
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Keys and file name for the SharedPreferences store that saveUserInfo writes and the getters
     * below read.
     */
    public static final String USER_ID = "user_id";
    public static final String BRANCH_ID = "branch_id";
    public static final String USER_NAME = "user_name";
    public static final String BRANCH_NAME = "branch_name";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String USER_INFO_FILE_NAME = "user_info_file_name";

    /**
     * parseDouble throws NumberFormatException for non-numeric input. Valid numbers are formatted
     * with the China locale's currency symbol and grouping.
     */
    public static String getMoneyType(String money) {
        Double numDouble = Double.parseDouble(money);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return format.format(numDouble);
    }

    /**
     * @param start 开始时间
     * @param end   结束时间
     * @return
     */
    public static String getTime(String start, String end) {
        String[] time1 = start.split(" ");
        String[] time2 = end.split(" ");

        String[] date1 = time1[0].split("-");
        String[] date2 = time2[0].split("-");

        // substring(0, 5) keeps hours and minutes, so each time part needs at least five
        // characters.
        String hour1 = time1[1].substring(0, 5);
        String hour2 = time2[1].substring(0, 5);

        if (!date1[0].equals(date2[0])) {
            return date1[0] + "." + date1[1] + "." + date1[2] + " " + hour1 + "-" + date2[0] + "." + date2[1] + "." + date2[2] + " " + hour2;
        } else {
            //在同一年
            return date1[0] + "." + date1[1] + "." + date1[2] + " " + hour1 + "-" + date2[1] + "." + date2[2] + " " + hour2;
        }
    }

    /**
     * 检查网络是否可用
     */
    public static boolean checkNetwork(Context ctx) {
        // Without an active network the result stays false; otherwise it reports that network's
        // availability.
        boolean flag = false;

        ConnectivityManager netManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (netManager.getActiveNetworkInfo() != null) {

            flag = netManager.getActiveNetworkInfo()
                    .isAvailable();
        }

        return flag;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only for an active network of Wi-Fi type; mobile data or no connection
        // gives false.
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    public static void openSetting(Activity activity) {
        Intent intent = new Intent("/");
        // Opens the system Settings wireless page through an explicit component. Request code 0
        // lets the caller match the result in onActivityResult.
        ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        activity.startActivityForResult(intent, 0);
    }

    public static void createSDCardDir(String uId) {
        // Does nothing when external storage is not mounted. Otherwise it builds external
        // storage/hr/user/<uId>/HeadImages and creates any missing parent directories.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //得到一个路径，内容是sdcard的文件夹路径和名字
            String path = Environment.getExternalStorageDirectory().getPath() + "/hr/user/" + uId + "/HeadImages";
            File dir = new File(path);
            if (!dir.exists()) {
                //若不存在，创建目录
                dir.mkdirs();
            }
        }
    }

    /**
     * 弹出提示
     */
    public static void showToast(Context context, String string) {
        // The context is not passed on; ToastUtil.show receives only the text.
        ToastUtil.show(string);
    }

    /**
     * 网络无法连接，给出提示
     *
     * @param context
     */
    public static void promptNetworkUnavailable(Context context) {
        showToast(context, "网络未连接");
    }

    /**
     * 检查密码是否正确
     *
     * @param context
     * @param password
     * @return
     */
    public static boolean checkPassword(Context context, String password) {
        // The rules run in order and stop at the first failure: empty, then length outside 6 to
        // 16, then a space anywhere. Example: "abc12" fails on length, and "abc 1234" fails on the
        // space.
        if (password.isEmpty()) {
            showToast(context, context.getString(R.string.password_empty_tips));
            return false;
        }
        if (password.length() < 6 || password.length() > 16) {
            showToast(context, "请输入6-16位密码");
            return false;
        }
        if (password.contains(" ")) {
            showToast(context, "密码中不能有空格");
            return false;
        }
        return true;
    }

    /**
     * 检查密码是否正确，并检查确认密码是否一致
     *
     * @param context
     * @param password
     * @param confirmPassword
     * @return
     */
    public static boolean checkPassword(Context context, String password, String confirmPassword) {
        // The password's own rules are checked first, so a bad-password toast appears before any
        // message about the confirm value.
        if (!checkPassword(context, password)) {
            return false;
        }

        // An empty confirm value and a mismatch get separate toasts.
        if ("".equals(confirmPassword)) {
            showToast(context, "请输入确认密码");
            return false;
        } else if (!password.equals(confirmPassword)) {
            showToast(context, "两次密码不一致");
            return false;
        }

        return true;
    }

    /**
     * Does nothing for a null user. commit writes synchronously, and the sign-in is reported to
     * StatUtil only after the details are stored.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo, String passWord) {
        if (userInfo != null) {
            SharedPreferences sp = context.getSharedPreferences(USER_INFO_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_NAME, userInfo.getUserName());
            editor.putInt(USER_ID, userInfo.getUid());
            editor.putInt(BRANCH_ID, userInfo.getBranchId());
            editor.putString(BRANCH_NAME, userInfo.getBranchName());
            editor.putString(ACCOUNT, userInfo.getUserAccount());
            //记录密码
            editor.putString(PASSWORD, passWord);
            editor.commit();

            StatUtil.onSignIn(userInfo.getUserAccount());
        }
    }

    /**
     * 从sp中拿到用户id，未保存时为-1
     *
     * @param context
     * @return
     */
    public static int getUserId(Context context) {
        // Returns -1 when no user id was saved.
        return context.getSharedPreferences(USER_INFO_FILE_NAME, Context.MODE_PRIVATE).getInt(USER_ID, -1);
    }

    /**
     * 从sp中，拿到用户的电话号码
     *
     * @param context
     * @return
     */
    public static String getPhoneNum(Context context) {
        // The saved account serves as the phone number; "" when nothing was saved.
        return context.getSharedPreferences(USER_INFO_FILE_NAME, Context.MODE_PRIVATE).getString(ACCOUNT, "");
    }

    public static String getPassword(Context context) {
        return context.getSharedPreferences(USER_INFO_FILE_NAME, Context.MODE_PRIVATE).getString(PASSWORD, "");
    }

    /**
     * 将地址中"\" 转换为"/"
     *
     * @param url
     * @return
     */
    public static String replace(String url) {
        // Example: "a\b\c.jpg" becomes "a/b/c.jpg".
        return url.replace("\\", "/");
    }

    /**
     * double转换为String
     *
     * @param num
     * @return
     */
    public static String doubleTrans(double num) {
        // Whole values drop the decimal part: 3.0 gives "3", while 3.5 stays "3.5".
        if (Math.round(num) - num == 0) {
            return String.valueOf((long) num);
        }
        return String.valueOf(num);
    }

    public static void deleteFilesByDirectory(File directory) {
        // Deletes only the direct entries of the directory, and the directory itself stays. A
        // subdirectory that still holds files is not removed, because File.delete removes only
        // empty directories.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
}
