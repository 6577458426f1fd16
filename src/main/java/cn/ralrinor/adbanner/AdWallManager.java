/*
 * Opens the ad wall through AdSpotActivity and keeps a local point balance, encrypted through
 * DesUtil, in the "adwall" preferences under "points". qeuryUserLocalPoints creates the record
 * with 0 when it is missing. The plus and sub methods change only an existing record and return
 * false otherwise, so a query must run once before any change is stored.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AdWallManager
{
    /**
     * Reassigned on every call, so it always holds the last preferences object fetched.
     */
    private static SharedPreferences prefs;

    private static String prefsName = "adwall";

    private static String pointsKey = "points";

    /**
     * @Description: 显示广告墙|积分墙
     * @param @param context
     * @return void
     * @throws
     */
    public static void showAdWall(Context context)
    {
        launchAdWall(context);

    }

    /**
     * @Description: 显示广告墙|积分墙
     * @return void
     * @throws
     */
    private static void launchAdWall(Context context)
    {
        // The Intent targets AdSpotActivity with the ADWALL action, which makes its onCreate show
        // the wall list page.
        Intent intent = new Intent(context.getApplicationContext(), AdSpotActivity.class);
        intent.setAction("ADWALL");
        context.startActivity(intent);
    }

    /**
     * @param context
     *            上下文
     * @param points
     *            积分
     * @return boolean true存储成功,false 尚无积分记录
     * @Description: 积分增加
     */
    public static boolean plusUserLocalPoints(Context context, long points)
    {
        boolean addResult = false;
        prefs = AdUtils.getPreferences(context, prefsName);
        if (prefs.contains(pointsKey))
        {
            // Example: a stored balance of 100 plus 25 writes the encrypted "125". The read and
            // the write are separate steps with no locking between them.
            long recordPoints = qeuryUserLocalPoints(context);
            prefs.edit().putString(pointsKey, DesUtil.encryptString(String.valueOf(recordPoints + points))).commit();
            addResult = true;
        }
        return addResult;
    }

    /**
     * @param context
     *            上下文
     * @param points
     *            积分
     * @return boolean true存储成功,false 尚无积分记录
     * @Description: 积分减少
     */
    public static boolean subUserLocalPoints(Context context, long points)
    {
        boolean addResult = false;
        prefs = AdUtils.getPreferences(context, prefsName);
        if (prefs.contains(pointsKey))
        {
            long recordPoints = qeuryUserLocalPoints(context);
            // Subtraction has no lower bound; 100 minus 150 stores "-50".
            prefs.edit().putString(pointsKey, DesUtil.encryptString(String.valueOf(recordPoints - points))).commit();
            addResult = true;
        }
        return addResult;
    }

    /**
     * @Description: 查询积分
     * @param @param context
     * @return long
     * @throws
     */
    public static long qeuryUserLocalPoints(Context context)
    {
        long recordPoints = 0;
        prefs = AdUtils.getPreferences(context, prefsName);
        if (prefs.contains(pointsKey))
        {
            // The stored value is decrypted and parsed; text that is not a valid long throws
            // NumberFormatException.
            recordPoints = Long.parseLong(DesUtil.decryptString(prefs.getString(pointsKey, "")));
        } else
        {
            // A missing record is created as the encrypted "0" and 0 is returned, which lets later
            // plus and sub calls succeed.
            prefs.edit().putString(pointsKey, DesUtil.encryptString("0")).commit();
        }
        return recordPoints;
    }

}
