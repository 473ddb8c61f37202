/*
 * Static helpers for the tutorial screens that reach Android services through
 * ZaldaliaApplication.getAppContext(). They measure the screen and the keyboard and keep the
 * results in static fields, where 0 means not measured yet. The screen width drives image scaling,
 * view sizing and the keyboard width. Other helpers check whether the app's keyboard is enabled or
 * set as default, cache fonts, and post notifications that open ZaldaliaHome. The toast overloads
 * share one yellowToast field with mcHandlerToast, so each new toast cancels the previous one and
 * reschedules the delayed cancel.
 */
package com.zaldalia.tutorial;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.keyboard.Keyboard;
import com.zaldalia.swipecorrection.settings.ZaldaliaHome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so the cached sizes, typefaces and current toast are shared across the
 * process. The NewApi suppression covers calls such as Display.getSize, which getDeviceScreenSize
 * guards with an SDK check.
 */
@SuppressLint("NewApi")
public class TutorialUtils {

    /**
     * Holds the toast now shown, or null before the first one. Each makeYellowToast cancels it
     * before replacing it, and mcHandlerToast cancels whatever it refers to when its delayed
     * message arrives, so at most one yellow toast is visible.
     */
    static Toast yellowToast;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that first
     * loads this class. It ignores the message contents and just hides the current toast, which
     * lets callers end a toast after any delay t.
     */
    static Handler mcHandlerToast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (yellowToast != null) {
                yellowToast.cancel();
            }
        }
    };

    /**
     * Screen size cache in pixels, written only by getDeviceScreenSize, which always sets both
     * fields together; getKeyboardSize re-measures them on every call.
     */
    private static int deviceHeight = 0;
    private static int deviceWidth = 0;

    public static int getDeviceHeight() {
        if (deviceHeight == 0) {
            getDeviceScreenSize();
        }
        return deviceHeight;
    }

    public static int getDeviceWidth() {
        if (deviceHeight == 0) {
            getDeviceScreenSize();
        }
        return deviceWidth;
    }

    /**
     * Keyboard size cache, 0 until first measured; getKeyboardHeight(true) forces a fresh measure,
     * which also refreshes the screen size.
     */
    private static int keyboardHeight = 0;
    private static int keyboardWidth = 0;

    /**
     * Pass update=true after a rotation or similar change; otherwise the first value computed is
     * kept.
     */
    public static int getKeyboardHeight(boolean update) {
        if (keyboardHeight == 0 || update) {
            getKeyboardSize();
        }
        return keyboardHeight;
    }

    public static int getKeyboardWidth() {
        if (keyboardWidth == 0) {
            getKeyboardSize();
        }
        return keyboardWidth;
    }

    /**
     * Reads the default display, using getSize from API 13 and the older getWidth/getHeight before
     * that.
     */
    private static void getDeviceScreenSize() {
        Point size = new Point();
        WindowManager w = (WindowManager) ZaldaliaApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        if (Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);

            deviceWidth = size.x;
            deviceHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            deviceWidth = d.getWidth();
            deviceHeight = d.getHeight();
        }
    }

    /**
     * Returns a downsampled bitmap of the file, or null if the file cannot be opened.
     */
    private static Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass fills only o.outWidth and o.outHeight, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            // Find the correct scale value. It should be the
            // power of 2.
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Doubles the sample size while halving both sides still leaves each at least 70
            // pixels. For example 400x300 becomes 200x150 (scale 2), then 100x75 (scale 4), and
            // stops because 50 < 70, so the image decodes at about 100x75.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }

                width_tmp /= 2;
                height_tmp /= 2;

                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The second pass opens a fresh stream, because the first one has already been read
            // for the bounds.
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    /**
     * Scales a drawable resource to deviceWidth / divideSizeX wide and deviceWidth / divideSizeY
     * high, so both sides come from the width. For example, on a 1080-pixel-wide screen with
     * divisors 4 and 8, a 540x270 bitmap is scaled by 0.5 and 0.5 to 270x135.
     */
    public static BitmapDrawable resizebmp(int drawable, float divideSizeX, float divideSizeY) {

        BitmapDrawable drawable1;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            Bitmap bitmapOrg = BitmapFactory.decodeResource(ZaldaliaApplication.getAppContext().getResources(), drawable,
                    options);

            int bwidth = bitmapOrg.getWidth();
            int bheight = bitmapOrg.getHeight();

            float newWidth = getDeviceWidth() / divideSizeX;
            float newHeight = getDeviceWidth() / divideSizeY;

            // calculate the scale
            float scaleWidth = newWidth / bwidth;
            float scaleHeight = newHeight / bheight;

            // create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);

            // recreate the new Bitmap
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bwidth, bheight, matrix, true);

            drawable1 = new BitmapDrawable(ZaldaliaApplication.getAppContext().getResources(), resizedBitmap);
        }

        catch (Exception e) {
            // Any failure here, such as decodeResource returning null, falls back to the unscaled
            // resource, so the caller still gets a drawable.
            e.printStackTrace();
            drawable1 = new BitmapDrawable(ZaldaliaApplication.getAppContext().getResources(),
                    BitmapFactory.decodeResource(ZaldaliaApplication.getAppContext().getResources(), drawable));

        }

        return drawable1;
    }

    /**
     * The layout is always taken from the zaldalia_korean_naratgul XML, whatever keyboard is active.
     * Width is the full device width, measured afresh so a rotation is taken into account.
     */
    private static void getKeyboardSize() {
        getDeviceScreenSize();
        Keyboard keyboard = new Keyboard(ZaldaliaApplication.getAppContext(), R.xml.zaldalia_korean_naratgul);

        // On a 1080-pixel-wide screen the extra is 1080 / 15 = 72 pixels, added to the layout's
        // total height.
        keyboardWidth = getDeviceWidth();
        // extra height proportional to the screen width
        keyboardHeight = keyboard.getTotalHeight() + getDeviceWidth() / 15;
    }

    /**
     * Returns true when the app's keyboard ID appears among the enabled input method IDs. The IDs
     * are compared exactly, and the loop stops at the first match.
     */
    public static boolean checkKeyboardEnabled() {
        InputMethodManager inputMethodManager = (InputMethodManager) ZaldaliaApplication.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = inputMethodManager.getEnabledInputMethodList();
        String keyboardID = ZaldaliaApplication.getInstance().getKeyboardClassID();
        boolean enabled = false;

        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getId().equals(keyboardID)) {
                enabled = true;

                break;
            }
        }

        return enabled;
    }

    /**
     * Compares the system's default input method ID with the app's keyboard ID; a null setting
     * counts as not default.
     */
    public static boolean checkKeyboardSetDefault() {
        String id = Settings.Secure.getString(ZaldaliaApplication.getAppContext().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        if (id != null) {
            if (id.equals(ZaldaliaApplication.getInstance().getKeyboardClassID())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void toastTest(String string) {
        Toast.makeText(ZaldaliaApplication.getAppContext(), string, Toast.LENGTH_SHORT).show();
    }

    private static Typeface typefaceBold;
    private static Typeface typefaceSans;

    /**
     * Shows the yellow toast at the bottom, 100 pixels up, and hides it after 1000 ms.
     */
    public static void comingSoonToast() {
        makeYellowToast("Comming Soon", 0, 100, 1000);
    }

    public static void makeYellowToast(String string) {
        // 3500 ms is LENGTH_LONG's span, so the toast is shown in full
        makeYellowToast(string, 3500);
    }

    /**
     * Shows the string in the custom layout with bottom gravity, offset by x and y pixels, then
     * has mcHandlerToast cancel it after t milliseconds. Because the duration is LENGTH_SHORT, t
     * can only shorten the toast, not stretch it beyond the short span.
     */
    public static void makeYellowToast(String string, int x, int y, int t) {

        LayoutInflater inflater = (LayoutInflater) ZaldaliaApplication.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.zaldalia_toast_layout,
                null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        Typeface typeface = Typeface.createFromAsset(ZaldaliaApplication.getAppContext().getAssets(),
                "fonts/HelveticaRoundedLTPro-Bd.otf");
        text.setText(string);
        text.setTypeface(typeface);
        text.setTextSize(20);
        // Cancelling first keeps a quick second call from queuing behind the toast already on
        // screen.
        if (yellowToast != null) {
            yellowToast.cancel();
        }
        yellowToast = new Toast(ZaldaliaApplication.getAppContext());
        yellowToast.setGravity(Gravity.BOTTOM, x, y);
        yellowToast.setDuration(Toast.LENGTH_SHORT);
        yellowToast.setView(layout);

        yellowToast.show();
        // Drops any pending cancel from an earlier toast so it cannot hide this one before t
        // elapses; the message has what=0, as in the other overload.
        mcHandlerToast.removeMessages(0);
        mcHandlerToast.sendMessageDelayed(new Message(), t);
    }

    /**
     * Works like the four-argument form but with a fixed offset of (0, 100) and LENGTH_LONG, so t
     * can cut the toast short anywhere within the long span.
     */
    public static void makeYellowToast(String string, int t) {

        LayoutInflater inflater = (LayoutInflater) ZaldaliaApplication.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.zaldalia_toast_layout,
                null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        Typeface typeface = Typeface.createFromAsset(ZaldaliaApplication.getAppContext().getAssets(),
                "fonts/HelveticaRoundedLTPro-Bd.otf");
        text.setText(string);
        text.setTypeface(typeface);
        text.setTextSize(20);
        if (yellowToast != null) {
            yellowToast.cancel();
        }
        yellowToast = new Toast(ZaldaliaApplication.getAppContext());
        yellowToast.setGravity(Gravity.BOTTOM, 0, 100);
        yellowToast.setDuration(Toast.LENGTH_LONG);
        yellowToast.setView(layout);

        yellowToast.show();
        mcHandlerToast.removeMessages(0);
        mcHandlerToast.sendMessageDelayed(new Message(), t);
    }

    /**
     * getDisplayLanguage names the language in the default locale's own language, so a Korean
     * locale gives 한국어. All three strings are compared exactly and case-sensitively.
     */
    public static boolean isLanguageHangul() {
        String str = Locale.getDefault().getDisplayLanguage().toString();

        if (str.equals("KOREAN") || str.equals("KOREA") || str.equals("한국어")) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the locale's language code, such as ko or en, not a display name.
     */
    public static String getDeviceLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /**
     * Sizes the view to deviceWidth / divideSizeX by deviceWidth / divideSizeY, truncated to int,
     * then sets resource as its background; 1080 with divisors 2 and 3 gives 540x360. The view
     * must already have layout params, and requestLayout applies the new size.
     */
    public static void setBitmap(View tv, int resource, float divideSizeX, float divideSizeY) {

        float newWidth = getDeviceWidth() / divideSizeX;
        float newHeight = getDeviceWidth() / divideSizeY;

        ViewGroup.LayoutParams params = tv.getLayoutParams();

        params.width = (int) newWidth;
        params.height = (int) newHeight;

        tv.requestLayout();

        tv.setBackgroundResource(resource);
    }

    /**
     * Sizes the view the same way as setBitmap, but sets resource as the image content instead of
     * the background.
     */
    public static void setSrc(ImageView iv, int resource, float divideSizeX, float divideSizeY) {

        float newWidth = getDeviceWidth() / divideSizeX;
        float newHeight = getDeviceWidth() / divideSizeY;

        ViewGroup.LayoutParams params = iv.getLayoutParams();

        params.width = (int) newWidth;
        params.height = (int) newHeight;

        iv.requestLayout();

        iv.setImageResource(resource);
    }

    /**
     * Each face is created from assets on first request and then reused from its static field.
     */
    public static Typeface getTypeface(boolean isBold) {

        if (isBold) {
            if (typefaceBold == null) {
                typefaceBold = Typeface.createFromAsset(ZaldaliaApplication.getAppContext().getAssets(),
                        "fonts/HelveticaRoundedLTPro-Bd.otf");
            }
            return typefaceBold;
        } else {
            if (typefaceSans == null) {
                typefaceSans = Typeface.createFromAsset(ZaldaliaApplication.getAppContext().getAssets(),
                        "fonts/NotoSansKR-Regular.otf");
            }
            return typefaceSans;
        }
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable and detaches the drawable's callback. The
     * ImageView keeps its reference, so it must not draw this drawable again afterwards.
     */
    public static void releaseBitmap(ImageView iv) {
        Drawable d = iv.getDrawable();
        if (d == null) {
            return;
        }
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            bitmap.recycle();
        }
        d.setCallback(null);
    }

    /**
     * Fixed at false, so showMemoryInfo does nothing.
     */
    private static boolean DEBUG = false;

    public static void showMemoryInfo() {
        if (DEBUG) {

            // MemoryInfo totals are in kilobytes, hence /1024.0 for MB. The Runtime figures are
            // bytes, divided by 1024*1024 and truncated.
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);

            String memMessage = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                    memoryInfo.getTotalPss() / 1024.0, memoryInfo.getTotalPrivateDirty() / 1024.0,
                    memoryInfo.getTotalSharedDirty() / 1024.0);
            System.out.println(memMessage);

            Log.d("TAG", "TOTAL MEMORY : " + Runtime.getRuntime().totalMemory() / (1024 * 1024) + "MB");
            Log.d("TAG", "MAX MEMORY : " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "MB");
            Log.d("TAG", "FREE MEMORY : " + Runtime.getRuntime().freeMemory() / (1024 * 1024) + "MB");
            Log.d("TAG", "ALLOCATION MEMORY : "
                    + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024) + "MB");
        }
    }

    /**
     * Posts a notification that opens ZaldaliaHome when tapped; any failure is printed and
     * swallowed, so callers get no signal. The PendingIntent uses request code 0 and no flags, so
     * an existing matching one is reused unchanged.
     */
    public static void makeNotification(String ticker, String text, String title) {
        try {
            NotificationManager nm = (NotificationManager) ZaldaliaApplication.getAppContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Intent aIntent = new Intent(ZaldaliaApplication.getAppContext(), ZaldaliaHome.class);
            PendingIntent intent = PendingIntent.getActivity(ZaldaliaApplication.getAppContext(), 0, aIntent, 0);
            Notification.Builder builder = new Notification.Builder(ZaldaliaApplication.getAppContext());
            builder.setTicker(ticker);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.zaldalia_logo);
            builder.setContentIntent(intent);
            builder.setWhen(System.currentTimeMillis());
            builder.build();
            Notification myNotification = builder.getNotification();
            // The fixed id 1234 means a new notification replaces the previous one.
            nm.notify(1234, myNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves as the notification id, the PendingIntent request code and the give_theme extra
     * value, so the three stay linked.
     */
    public static final int newYearNotiID = 20150113;

    public static void makeNotificationNearYear(String ticker, String text, String title) {
        try {
            NotificationManager nm = (NotificationManager) ZaldaliaApplication.getAppContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Intent aIntent = new Intent(ZaldaliaApplication.getAppContext(), ZaldaliaHome.class);
            // The extra lets ZaldaliaHome tell it was opened from this notification.
            aIntent.putExtra("give_theme", newYearNotiID);

            // FLAG_UPDATE_CURRENT makes a reposted notification replace the extras of an existing
            // PendingIntent with the same request code.
            PendingIntent intent1 = PendingIntent.getActivity(ZaldaliaApplication.getAppContext(), newYearNotiID,
                    aIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(ZaldaliaApplication.getAppContext());
            // Auto-cancel removes the notification once the user taps it.
            builder.setAutoCancel(true);
            builder.setTicker(ticker);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.zaldalia_logo);
            builder.setContentIntent(intent1);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            // The sound is the raw resource cancel6_1, addressed by an android.resource URI built
            // from the package name; vibration uses the system default pattern.
            builder.setSound(Uri.parse("android.resource://" + ZaldaliaApplication.getAppContext().getPackageName() + "/"
                    + "raw/" + "cancel6_1"));
            builder.build();

            Notification myNotification = builder.getNotification();
            nm.notify(newYearNotiID, myNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
