/*
 * Collects device and app details into public static fields, many of which start with fixed
 * placeholder values until an init method overwrites them. Each init method fills its own group of
 * fields. initMacAddress fills macAddress, and initNetworkInfo fills networkType and
 * hardwareAddress. initTelephony fills the Android id, device id, subscriber id, operator name and
 * mobile codes, and initAppChannel fills appVersion, channel and defaultChannel. The init methods
 * do not call one another and may run in any order; getAndroidId and initAppChannel also reach the
 * application through BaseApp.instance().
 */
package app.device2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import util.text.StringUtils;

import com.android.base.application.BaseApp;
import com.android.base.helper.Pref;

import util.channel.ChannelUtils;

import java.lang.reflect.Field;
import java.net.NetworkInterface;

import util.device.AppLog2;
import util.device.MacAddressReader;
import util.device.NetworkProbe;

import network.ChannelChecker;
import util.channel.ChannelReader;

/**
 * @description 设备信息收集类
 */
public class DeviceInfo {

    /** 应用版本名称 */
    public static String appVersion = "1.0.0";
    /** 应用渠道 */
    public static String channel = "";
    /** 默认渠道 */
    public static String defaultChannel = "";
    /** 设备id */
    public static String deviceId = "";
    /** 国际卡 */
    public static String subscriberId = "000-000-000";
    /** androidId */
    public static String androidId = "000-000-000";
    /** 连接类型 */
    public static String networkType = "4G";
    /** 电话网络名称 */
    public static String operatorName = "4G";
    /** mac地址 */
    public static String hardwareAddress = "000-000-000-111";
    /** mac地址 */
    public static String macAddress = "000-000-000-111";
    /** 移动国家代码 */
    public static String mobileCountryCode;
    /** 移动网络代码 */
    public static String mobileNetworkCode;
    /** 设备名称 */
    public static String deviceName = "";

    public static boolean loaded;
    public static boolean initialized;

    public static String userAgent;


    /**
     * Uses the application's ContentResolver from BaseApp rather than a passed Context.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(){
        String androidId = Settings.Secure.getString(BaseApp.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * 获取mac地址
     *
     * @return java.lang.String mac地址
     */
    public static String readMacAddress() {
        // eth1 is tried before wlan0, and a fixed default is returned when neither exists. Any
        // exception yields an empty string, including the loop throwing on a null hardware address
        // array.
        try {
            StringBuffer macAddress = new StringBuffer();
            NetworkInterface nif = NetworkInterface.getByName("eth1");
            if (nif == null) {
                nif = NetworkInterface.getByName("wlan0");
            }

            if (nif == null) {
                String defaultValue = "02:00:00:00:00:02";
                return defaultValue;
            }

            byte[] macBytes = nif.getHardwareAddress();
            for (byte b : macBytes) {
                // %02X prints each byte as two uppercase hex digits, using the unsigned value for
                // negative bytes: bytes 0x0A and -1 give "0A:FF:", and the trailing colon is
                // removed below to give "0A:FF".
                macAddress.append(String.format("%02X:", b));
            }
            // Skips the deletion for an empty address array, which then returns an empty string.
            if (macAddress.length() > 0)
                macAddress.deleteCharAt(macAddress.length() - 1);
            return macAddress.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fills macAddress, which is separate from hardwareAddress; initNetworkInfo fills
     * hardwareAddress through readMacAddress.
     */
    public static void initMacAddress(Context context) {
        macAddress = MacAddressReader.read(context);
        AppLog2.log("AppInfo", "macAddress===" + macAddress);
    }

    public static void initNetworkInfo(Context context) {
        // The probe is started before getNetworkType is read and stopped right after, all within
        // this call.
        NetworkProbe instance = NetworkProbe.getInstance(context);
        instance.start();
        networkType = instance.getNetworkType();
        instance.stop();
        hardwareAddress = readMacAddress();
    }

    /**
     * 初始化设备ID、SIM卡(IMSI)、运营商名称及基站位置等电话相关信息
     */
    public static void initTelephony(Context context) {
        try {
            // androidId is read first because on API 29 and above it also becomes deviceId; it is
            // updated even when TelephonyManager is unavailable.
            DeviceInfo.androidId = DeviceInfo.getAndroidId();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // android getdeviceid 获取设备ID
                // 10 以上使用androidId 代替
                if(Build.VERSION.SDK_INT >= 29){
                    deviceId = DeviceInfo.androidId;
                }else {
                    deviceId = tm.getDeviceId();
                }
                // .内置SIM卡的唯一串号
                subscriberId = tm.getSubscriberId();
                // .电话网络名称
                operatorName = tm.getNetworkOperatorName();
                // 本机位置 (基站的 cellID/lac/sid 等)
                CellLocation cl = tm.getCellLocation();

                // 判断基站位置类型
                if (cl instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cl;
                    // (GSM) 位置区域码
                    int lac = gsmCellLocation.getLac();

                    // --------上面获取了基站信息--------
                    if (StringUtils.isNotEmpty(subscriberId)) {
                        // The first three characters become the country code and the next two the
                        // network code, so "123456789" gives 123 and 45. An id shorter than five
                        // characters throws here before either field is assigned, and the outer
                        // catch absorbs it.
                        String mcc = subscriberId.substring(0, 3);
                        String mnc = subscriberId.substring(3, 5);
                        mobileCountryCode = mcc;
                        mobileNetworkCode = mnc;
                    }

                } else if (cl instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cl;
                    // 通过反射读取 CellID
                    Field cellIdField = cdmaCellLocation.getClass().getDeclaredField("mCid");
                    cellIdField.setAccessible(true);
                    cellIdField.getInt(cdmaCellLocation);
                    // 通过反射读取 LAC
                    Field lac = cdmaCellLocation.getClass().getDeclaredField("mLac");
                    lac.setAccessible(true);
                    lac.getInt(cdmaCellLocation);
                    // 获得系统标识码
                    cdmaCellLocation.getSystemId();
                    // 获得网络标识码
                    cdmaCellLocation.getNetworkId();
                    // 获得基站标识码
                    cdmaCellLocation.getBaseStationId();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // deviceId is replaced with an empty string only when an exception was thrown and
            // deviceId is null at that point.
            if (null == deviceId) {
                deviceId = "";
            }
        }
    }

    /**
     * 获取渠道名称
     */
    public static void initAppChannel(Context context){
        try {
            // Only NameNotFoundException is caught, so any other exception in this block reaches
            // the caller.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
            // 更新之前 存储的渠道号
            String beforeUpdateMarket = Pref.getString("beforeUpdateMarket");
            // 当前的渠道
            String packageChannel = ChannelReader.read(BaseApp.instance());
            // The channel comes from the first non-empty source: ChannelReader, then ChannelUtils,
            // then one of two fixed values chosen by ChannelChecker.check().
            if (StringUtils.isEmpty(packageChannel)){
                // 渠道
                packageChannel = ChannelUtils.getChannel(BaseApp.instance());
            }
            if (StringUtils.isEmpty(packageChannel)){
                if (ChannelChecker.check()){
                    packageChannel = "hyl233";
                }else {
                    // 默认渠道
                    packageChannel = "ALIYUN_MAN_CHANNEL";
                }
            }

            // The first channel ever seen is saved and kept as channel across updates, while
            // defaultChannel always follows the current package. A first run with A stores A; a
            // later run whose package says B keeps channel A and sets defaultChannel to B.
            if (StringUtils.isEmpty(beforeUpdateMarket)){
                channel = packageChannel;
                defaultChannel = packageChannel;
                Pref.edit().putString("beforeUpdateMarket",channel).apply();
            } else {
                // 旧渠道号
                channel = beforeUpdateMarket;
                // 默认渠道
                defaultChannel = packageChannel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
