/*
 * Static helpers shared by the screens: money and date formatting, calendar-day counting, a press
 * animation, null-text cleanup, the not-logged-in prompt, and routing a certification item. toCert
 * ties the last two together. It calls AlertLogin when no AuthenModel is given, and otherwise
 * opens either the ID-card check or a web page. The helpers keep no state between calls.
 */
package com.britevik.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.britevik.xjxn.WebActivity_;
import com.britevik.xjxn.activity.Login.LoginActivity_;
import com.britevik.xjxn.fragment.certification.CertificationFragment;
import com.britevik.xjxn.model.AuthenModel;
import com.britevik.xjxn.model.CertificationModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Global {

    /**
     * The certification item whose check is the face and ID-card service rather than a web page.
     */
    public static final int ID_CARD_CERT = 1;

    public static String fmtMoney(float money) {
        // Always two decimals, e.g. 1234.5f gives 1234.50; Locale.CHINA keeps '.' as the separator
        // whatever the device locale is.
        return String.format(Locale.CHINA, "%.2f", money);
    }

    /**
     * Whole calendar days from today to the date: 0 today, negative when the date is past.
     */
    public static int dayToNow(Date date) {
        // Both dates are cut to local midnight before subtracting, and rounding absorbs the 23- or
        // 25-hour days of a daylight-saving change. For example, tomorrow at 15:00 gives 86400000
        // ms, which is 1.
        return (int) Math.round((startOfDay(date) - startOfDay(new Date())) / 86400000.0);
    }

    static long startOfDay(Date date) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        return ca.getTimeInMillis();
    }

    public static String fmtDate(String date, String fromPattern, String toPattern) {
        try {
            // Any failure returns the input unchanged: null text, a bad pattern or unparseable
            // text. Both patterns use the device's default locale.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    public static void animateView(View view) {
        // The pivot is the view's centre in pixels. The view shrinks to 90% in 100 ms, then the
        // single reverse repeat brings it back to full size, 200 ms in all.
        ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, view.getWidth() / 2f, view.getHeight() / 2f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        view.startAnimation(animation);
    }

    public static String clearNull(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    public static void AlertLogin(final Context context) {
        // Cancel has no listener, so it only closes the dialog; the positive button starts the
        // login screen from the same context.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有登录，请先登录")
                .setNegativeButton("取消", null)
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity_.intent(context).start();
                    }
                }).show();
    }

    /**
     * Status from the user's record: 0 not certified, 1 passed, 2 to be certified again.
     */
    public static void changeStatus(CertificationModel model, AuthenModel authenModel) {
        Integer status = authenModel.getItems() == null ? null : authenModel.getItems().get(model.getID());
        model.setStatus(status == null ? 0 : status);
    }

    public static void toCert(Context context, AuthenModel authenModel, int id, CertificationModel model) {
        // Checked first, so with no AuthenModel the login prompt wins over any item. Otherwise id,
        // not model, picks the path, and model supplies only the URL.
        if (authenModel == null) {
            AlertLogin(context);
        } else if (id == ID_CARD_CERT) {
            CertificationFragment.idCardCert(context);
        } else {
            WebActivity_.intent(context).url(model.getUrl()).start();
        }
    }
}
