/*
 * Downloads an image with an HTTP POST that carries the app's session cookies, then shrinks it
 * toward the screen size. It stamps faint diagonal rows of the current account name over the image
 * and shows the result in a ZoomImageView. onPreExecute binds the image view and progress bar from
 * the supplied root view, and onPostExecute depends on them. doInBackground does the download and
 * the drawing. A placeholder drawable stands in whenever the download or decoding gives nothing,
 * so a watermarked bitmap is always shown.
 */
package com.solrodor.sfexpressapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.kymjs.rxvolley.http.CookieHolder;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.net.ConnectionManagerFactory;
import com.ixvelor.sfim.utils.AppHelper;
import com.solrodor.sfexpressapp.view.ZoomImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class WatermarkLoadTask extends AsyncTask {
    /**
     * A cookie with this name is also copied under the microservice domain in loadBitmap.
     */
    private final String cookieName = "CASTGC";
    private Context context;
    private String url;
    private int mode;
    private Handler handler;
    private View view;
    private ZoomImageView imageView;
    private ProgressBar progressBar;

    public WatermarkLoadTask(Context context, View view, int mode, Handler handler) {
        super();
        this.context = context;
        this.view = view;
        this.handler = handler;
        this.mode = mode;
        // The text is built once, so it shows the account that was current when the task was
        // created.
        this.watermarkText = buildWatermarkText();
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 and reads only its bounds. It then picks an
     * integer sample factor from the longer side compared with the matching screen dimension, and
     * decodes again only when that factor exceeds 1.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int screenWidth, int screenHeight) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageByte = baos.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(imageByte), null, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        int be;
        // For example, 3000x2000 on a 1080-wide screen gives 3000/1080 = 2, so the image is
        // decoded at about half size; square images always keep factor 1.
        if (w > h) {
            if (w > screenWidth) {
                be = options.outWidth / screenWidth;
            } else {
                be = 1;
            }
        } else if (w < h) {
            if (h > screenHeight) {
                be = options.outHeight / screenHeight;
            } else {
                be = 1;
            }
        } else {
            be = 1;
        }
        if (be <= 0)
            be = 1;
        // With factor 1 the original bitmap comes back untouched, skipping the second decode.
        if (be == 1) {
            return bitmap;
        }
        options.inSampleSize = be;
        return BitmapFactory.decodeStream(new ByteArrayInputStream(imageByte), null, options);
    }

    /**
     * The scaled image is copied onto a new RGB_565 bitmap of the same size, dropping any alpha,
     * and then the text rows are drawn over it.
     */
    private Bitmap addWatermark(Bitmap bitmap, String text) {
        bitmap = scaleBitmap(bitmap, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);// 创建一个新的和SRC长度宽度一样的位图
        Canvas canvas = new Canvas(newb);

        // draw watermark into
        Paint p = new Paint();
        p.setColor(Color.GRAY);
        // 水印的颜色
        p.setAlpha(0xff);
        // 水印的透明度
        p.setTextSize(30);
        // 水印的字体大小
        canvas.drawBitmap(bitmap, 0, 0, p);
        // draw text into
        p.setAlpha(0x1e);
        // The row count grows with the longer side; for 1500x1000, 1500*2/200 + 5 = 20 rows, drawn
        // at the 0x1e alpha set above.
        int loop = 0;
        if (h > w) {
            loop = h * 2 / 200 + 5;
        } else {
            loop = w * 2 / 200 + 5;
        }
        canvas.save();
        // The rotation is about the top-left origin, so rows sit 150 apart along the rotated
        // vertical. Each row starts 200 further left, and even rows start a further 100 left to
        // stagger them.
        canvas.rotate(-45);
        int cnt = loop;

        for (int i = 0; i < cnt; i++) {
            int wx = 0;
            int x = 0 - i * 200;
            if (i % 2 == 0) {
                x = x - 100;
            }
            int y = 0;
            y = y + (i + 1) * 150;
            canvas.drawText(new String(text), x + wx, y, p);
        }
        canvas.rotate(45);
        canvas.restore();
        return newb;
    }

    String watermarkText;

    /**
     * Repeating the account 15 times with spaces makes one drawText call long enough to cross the
     * rotated image.
     */
    private String buildWatermarkText() {
        StringBuffer sb = new StringBuffer();
        String account = AccountManager.getAccount();
        for (int i = 0; i < 15; i++) {
            sb.append(account);
            sb.append("    ");
        }
        return sb.toString();
    }


    protected Bitmap loadBitmap(String... params) {
        this.url = params[0];
        Bitmap out = null;
        try {
            HttpParams parame = new BasicHttpParams();
            // Circular redirects are allowed so that a redirect loop back through an earlier
            // address does not abort the request.
            parame.setBooleanParameter("http.protocol.allow-circular-redirects", true);
            ClientConnectionManager conman = ConnectionManagerFactory
                    .createConnectionManager(parame);
            DefaultHttpClient httpclient = new DefaultHttpClient(conman, parame);
            HttpPost htp = new HttpPost(params[0]);
            htp.addHeader("Content-Type", "application/x-www-form-urlencoded");

            // Cookies from three sources are added in this order. Because a cookie store replaces
            // an entry with the same name, domain and path, later sources win on clashes.
            List<Cookie> cookies = AppHelper.getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                for (Cookie c : cookies) {
                    httpclient.getCookieStore().addCookie(c);
                }
            }

            List<Cookie> cookiesFromHttpUtil = CookieHolder.getResponseCookies();
			if ((cookiesFromHttpUtil != null) && !cookiesFromHttpUtil.isEmpty()) {
				for (Cookie hc : cookiesFromHttpUtil) {
					// 将cookie添加到httpclient中
					httpclient.getCookieStore().addCookie(hc);
					// 同时为微服务域名添加该cookie
					if (hc.getName().equals(cookieName)) {
						// The copy keeps only the name and value and gets the microservice domain,
						// so requests to that domain also carry this cookie.
						BasicClientCookie basicClientCookie = new BasicClientCookie(hc.getName(),
								hc.getValue());
						basicClientCookie.setDomain(CurrentOperatorHolder.current.getMicroServiceDomin());
						httpclient.getCookieStore().addCookie(basicClientCookie);
					}
				}
			}

			List<Cookie> cookiesFromHttpUtil_ = CookieHolder.getCookies();
			if ((cookiesFromHttpUtil_ != null) && !cookiesFromHttpUtil_.isEmpty()) {
				for (Cookie hc : cookiesFromHttpUtil_) {
					// 将cookie添加到httpclient中
					httpclient.getCookieStore().addCookie(hc);
				}
			}

            // Only the connection timeout, 10 seconds, is set here.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            HttpResponse mHttpResponse = httpclient.execute(htp);
            InputStream is = mHttpResponse.getEntity().getContent();

            out = BitmapFactory.decodeStream(is);
            // A response that is not a decodable image still reports its real status code, but the
            // placeholder is shown.
            if (out == null) {
                out = BitmapFactory.decodeResource(this.context.getResources(),
                        R.drawable.empty_photo);
            }
            RequestMonitor.report(url, mHttpResponse.getStatusLine().getStatusCode(), "");
        } catch (Exception e) {
            Log.e("TaskLoad", Log.getStackTraceString(e));
            // Failures are reported with status 0 and the exception message.
            RequestMonitor.report(url, 0, e.getMessage());
        }
        // This second check covers the exception path, where out stays null.
        if (out == null) {
            out = BitmapFactory.decodeResource(this.context.getResources(),
                    R.drawable.empty_photo);
        }
        // The placeholder is watermarked too.
        return addWatermark(out, watermarkText);
    }

    /**
     * Needs the views bound in onPreExecute.
     */
    protected void showBitmap(Bitmap bm) {
        imageView.setImageBitmap(bm);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        // Only the first parameter, the URL, is used.
        return loadBitmap((String) arg0[0]);
    }

    @Override
    protected void onPostExecute(Object object) {
        showBitmap((Bitmap) object);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The handler is passed on to the zoom view, and the progress bar stays visible until
        // showBitmap hides it.
        imageView = (ZoomImageView) view.findViewById(R.id.zoom_image);
        imageView.sethandler(handler);
        progressBar = (ProgressBar) view.findViewById(R.id.loadingbar);
        progressBar.setVisibility(View.VISIBLE);
    }
}
