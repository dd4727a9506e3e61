// Stand-in for an outside library that no registry serves: the skin manager of the skin library
// (solid.ren.skinlibrary, published only to JCenter; imported here as skin.SkinManager). Written from
// this project's callers only.
package skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import skinload.SkinLoadCallback;

/**
 * Skins are resource packages (APK files) holding colours and drawables under the same names as
 * the app's own. While a skin is applied, getColor and getDrawable return the skin's resource of the
 * same name and type, and the app's own where the skin has none. The applied skin's path is kept in
 * preferences and loaded again by refreshSkins.
 */
public class SkinManager {
    private static final String PREFS_NAME = "skin_manager";
    private static final String KEY_SKIN_PATH = "skin_path";

    private static volatile SkinManager instance;

    /** Number of skins the host found; the host counts it itself. */
    public int count;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> skinNames = new ArrayList<>();
    private volatile Context context;
    private volatile Skin current;
    /** Raised by every load and reset, so that a load that finishes late does not win. */
    private volatile int generation;

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Adds a skin file name to the known skins. */
    public void registerSkin(String name) {
        synchronized (skinNames) {
            if (!skinNames.contains(name)) {
                skinNames.add(name);
            }
        }
    }

    /**
     * Called before the skin file of this name is (re)written: if the applied skin came from it,
     * its loaded resources are dropped, and the next refreshSkins reads the file again.
     */
    public void prepareSkin(String name) {
        Skin skin = current;
        if (skin != null && new File(skin.path).getName().equals(name)) {
            current = null;
        }
    }

    /**
     * Loads the skin kept in preferences if it is not loaded yet; the callback (may be null) hears
     * the outcome, or gets the resources in use at once when there is nothing to load.
     */
    public void refreshSkins(final SkinLoadCallback callback) {
        Context ctx = requireContext();
        String savedPath = getPrefs(ctx).getString(KEY_SKIN_PATH, null);
        Skin skin = current;
        if (!TextUtils.isEmpty(savedPath) && (skin == null || !savedPath.equals(skin.path))) {
            loadSkin(savedPath, callback);
        } else if (callback != null) {
            final Resources resources = skin != null ? skin.resources : ctx.getResources();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(resources);
                }
            });
        }
    }

    /**
     * Opens the skin package at path on a worker thread and applies it. The callback (may be null)
     * is called on the main thread.
     */
    public void loadSkin(final String path, final SkinLoadCallback callback) {
        final Context ctx = requireContext();
        final int loadGeneration = ++generation;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Skin skin = openSkin(ctx, path);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadGeneration != generation) {
                                if (callback != null) {
                                    callback.onError("skin load superseded: " + path);
                                }
                                return;
                            }
                            current = skin;
                            getPrefs(ctx).edit().putString(KEY_SKIN_PATH, path).apply();
                            if (callback != null) {
                                callback.onSuccess(skin.resources);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e.getMessage() != null ? e.getMessage() : e.toString());
                            }
                        }
                    });
                }
            }
        }, "skin-loader").start();
    }

    /** Goes back to the app's own resources and forgets the applied skin. */
    public void restoreDefaultSkin() {
        generation++;
        current = null;
        Context ctx = context;
        if (ctx != null) {
            getPrefs(ctx).edit().remove(KEY_SKIN_PATH).apply();
        }
    }

    public int getColor(int resId) {
        Context ctx = requireContext();
        Skin skin = current;
        if (skin != null) {
            int skinId = skin.findId(ctx.getResources(), resId);
            if (skinId != 0) {
                try {
                    return skin.resources.getColor(skinId, null);
                } catch (Resources.NotFoundException ignored) {
                    // fall back to the app's own colour
                }
            }
        }
        return ctx.getResources().getColor(resId, ctx.getTheme());
    }

    public Drawable getDrawable(int resId) {
        Context ctx = requireContext();
        Skin skin = current;
        if (skin != null) {
            int skinId = skin.findId(ctx.getResources(), resId);
            if (skinId != 0) {
                try {
                    return skin.resources.getDrawable(skinId, null);
                } catch (Resources.NotFoundException ignored) {
                    // fall back to the app's own drawable
                }
            }
        }
        return ctx.getResources().getDrawable(resId, ctx.getTheme());
    }

    private Context requireContext() {
        Context ctx = context;
        if (ctx == null) {
            throw new IllegalStateException("SkinManager.init(Context) has not been called");
        }
        return ctx;
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Skin openSkin(Context ctx, String path) throws Exception {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            throw new FileNotFoundException("skin file not found: " + path);
        }
        String absolutePath = new File(path).getAbsolutePath();
        PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(absolutePath, 0);
        if (info == null) {
            throw new IOException("not a skin package: " + path);
        }
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        Object cookie = addAssetPath.invoke(assets, absolutePath);
        if (cookie instanceof Integer && (Integer) cookie == 0) {
            throw new IOException("cannot open skin package: " + path);
        }
        Resources base = ctx.getResources();
        Resources resources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
        return new Skin(path, info.packageName, resources);
    }

    private static final class Skin {
        final String path;
        final String packageName;
        final Resources resources;

        Skin(String path, String packageName, Resources resources) {
            this.path = path;
            this.packageName = packageName;
            this.resources = resources;
        }

        /** The skin's id of the app resource's name and type, or 0 if the skin has none. */
        int findId(Resources appResources, int resId) {
            try {
                String name = appResources.getResourceEntryName(resId);
                String type = appResources.getResourceTypeName(resId);
                return resources.getIdentifier(name, type, packageName);
            } catch (Resources.NotFoundException e) {
                return 0;
            }
        }
    }
}
