/*
 * Loads images into ImageViews through Glide from a lazily created shared instance. Callers name a
 * local path and a remote URL. loadFromSource tries the local file first and falls back to the
 * remote URL after percent-encoding its multi-byte characters, then applies placeholder, error,
 * crop and thumbnail options chosen by a type code. A single callbackHandler field serves all
 * requests: the loadImage variants replace it, each successful file or URL load sends it message
 * 100, and cancelPending clears it.
 */
package image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * Wraps Glide and keeps only the application context, so the cached instance does not keep
 * an Activity alive.
 */
public class ImageLoader {

	/**
	 * Replaced by every loadImage and loadImageWithHandler call, so a load still running from an
	 * earlier call notifies the newest handler; loadImageUrl leaves it unchanged.
	 */
	public Handler callbackHandler = null;

    public Context appContext = null;
    /**
     * Shared by all file and URL loads. Returning false from both callbacks lets Glide go on to
     * set the drawable, or the error drawable, on the target itself.
     */
    public RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {

            @Override
            public boolean onResourceReady(Drawable source, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Read when the load completes, not when it was requested, so a null set by
                // cancelPending in between suppresses the message.
                if(ImageLoader.this.callbackHandler!=null)
                    ImageLoader.this.callbackHandler.sendEmptyMessage(100);
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        };

	/**
	 * Synchronized lazy creation; only the first caller's context is used, and contexts passed
	 * later are ignored.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context);
		return instance;
	}

	public static ImageLoader instance = null;

	public ImageLoader(Context context) {
        Collections.synchronizedMap(new WeakHashMap<>());
        appContext=context.getApplicationContext();
	}

	/**
	 * Loads a drawable resource id with a 200 ms cross-fade; no listener is attached, so
	 * callbackHandler is not notified for these loads.
	 */
	public void loadResourceImage(int type, String url, int resIcon,ImageView iv) {
	    final RequestBuilder<Drawable> request = Glide.with(appContext).load(resIcon);
        request.transition(DrawableTransitionOptions.withCrossFade(200));
        request.thumbnail(getScaleFor(type));
        request.into(iv);
    }

	public void loadImage(int type, String localUrl, final String url, ImageView imageView,
					  WebView webView, final int errorRes,int size,Handler callbackHandler) {

		// url wins when it has non-whitespace text, otherwise localUrl becomes the remote
		// candidate. localUrl is still passed first, so an existing local file is loaded even when
		// url is set.
		String url_ = localUrl;
		if (url != null && url.trim().length() != 0) {
			url_ = url;
		}

		this.callbackHandler=callbackHandler;
        loadFromSource(localUrl, url_, imageView, errorRes, size, type, true);
    }

	public void loadImageWithHandler(int type, String localUrl, final String url, ImageView imageView,
			WebView webView, final int errorRes,int size,boolean forWebview,Handler callbackHandler) {
		
		String url_ = localUrl;
		if (url != null && url.trim().length() != 0) {
			url_ = url;
		}
		
		this.callbackHandler=callbackHandler;
		loadFromSource(localUrl, url_, imageView, errorRes, size, type, true);
	}

	public void loadImageUrl(String localUrl,final String url, ImageView imageView,
			final int errorRes,int size,int defType) {
		String url_ = url;

        loadFromSource(localUrl, url_, imageView, errorRes, size, defType, false);
    }

    /**
     * Drops queued what=100 messages and detaches the handler, so loads that finish later send
     * nothing.
     */
    public void cancelPending(){
        if(null!=callbackHandler){
            callbackHandler.removeMessages(100);
        }
        callbackHandler=null;
    }

    public final void loadFromSource(String localUrl,String url, ImageView imageView, int errorRes,int size, int defType, boolean isFixed) {
        // Every caller passes two drawables: errorRes for a failed load, size shown while loading.
        final RequestOptions options=new RequestOptions().placeholder(size).error(errorRes);
        // Type 8 crops to a circle; other codes keep the placeholder and error options only.
        if(defType==8){
            options.circleCrop();
        }else if(defType==3){
            new RequestOptions();
        }
        // Example: a localUrl "/x/a.jpg" that exists wins over any url; if it is empty or missing,
        // url is used; if both are empty, nothing is requested and the view keeps its current
        // content.
        if (localUrl != null && localUrl.length()!=0 && new File(localUrl).exists()) {
            final RequestBuilder<Drawable> request = Glide.with(appContext).load(new File(localUrl));

            request.listener(requestListener);
            request.transition(DrawableTransitionOptions.withCrossFade(50));
            request.apply(options);
            request.thumbnail(getScaleFor(defType));
            request.into(imageView);

        }else if (url != null && url.length()!=0) {
            final String source = encodeUrl(url);

            final RequestBuilder<Drawable> request = Glide.with(appContext).load(source);

            request.listener(requestListener);
            request.transition(DrawableTransitionOptions.withCrossFade(50));
            request.thumbnail(getScaleFor(defType));
            request.apply(options);
            request.into(imageView);
        }

    }

    // 将URL中的多字节字符逐个做UTF-8编码
    public final String encodeUrl(String url){
	    if(null==url) return url;
        try {
        for (int i = 0; i < url.length(); i++) {
            String temp = "" + url.charAt(i);
            if (temp.getBytes().length > 1) {
                temp = url.substring(i, i + 1);
                url = url.replace(temp, URLEncoder.encode(temp, "UTF-8"));
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Fraction of the target size that Glide first loads as a thumbnail: 0.8 for type 4, 0.3 for
     * types 2, 3 and 8, and full size (1) for any other code.
     */
    public final float getScaleFor(int type){
        float scale=1f;
        switch (type) {
            case 4:
                scale=.8f;
                break;
            case 2:
            case 3:
            case 8:
                scale=.3f;
                break;
        }
        return scale;
    }

}
