package product;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.base.application.BaseApp;

/**
 * The app's product code and app id on the backend, read from the manifest's
 * meta-data PRODUCT and APP_ID; null when the manifest has none.
 */
public class ProductInfo {

    private static final ProductInfo INSTANCE = new ProductInfo();

    public static ProductInfo instance() {
        return INSTANCE;
    }

    public String product() {
        return metaData("PRODUCT");
    }

    public String appId() {
        return metaData("APP_ID");
    }

    private String metaData(String key) {
        try {
            Context context = BaseApp.instance();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
