/*
 * Large image dialog that shows a picture fetched once per day and plays a short sound when shown.
 * The constructor loads the sound. It then either reuses the image URL cached in SPUtils for today
 * or requests a new one over HttpService. If nothing has appeared after three seconds, a bundled
 * drawable is shown instead. The fallback runnable and the sound pool are shared by the
 * constructor, show and onDetachedFromWindow, which cancels the fallback and releases the pool.
 * Tapping the image or the close label dismisses the dialog.
 */
package com.melsavio.grow.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.grow.App;
import com.melsavio.grow.R;
import com.melsavio.grow.data.bean.SoupHttpBean;
import com.melsavio.grow.util.CubeUtil;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.RequestUtil;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.grow.util.stat.StatisticalUtil;
import com.squareup.picasso.Picasso;

public class SoupDialog extends Dialog {
    TextView close;
    ImageView soup_img;
    private SoundPool soundPool;
    /**
     * Sample id returned by SoundPool.load and later passed to play.
     */
    int voiceId;

    public SoupDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_soup);
        close = findViewById(R.id.tv_close);
        soup_img = findViewById(R.id.soup_img);


        soup_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initSoundPool(context);
        // A cache hit needs the stored request day to equal today's CubeUtil.getMonthDay value and
        // App.userTypeChanged to be false. Otherwise the flag is reset and a fresh URL is fetched.
        if (CubeUtil.getMonthDay().equals(SPUtils.getInstance().getString("soup_request", ""))
                && !App.userTypeChanged) {
            String url = SPUtils.getInstance().getString("soup_url", "");
            Picasso.get().load(url).error(R.drawable.soup).into(soup_img);
        } else {
            App.userTypeChanged = false;
            // User code sent with the request is 0 by default or when "app_user" is true, and 1
            // when it is stored as false.
            int user = 0;
            if (!SPUtils.getInstance().getBoolean("app_user", true)) {
                user = 1;
            }
            // The fallback timer starts before the request, so a slow or failed request still ends
            // with the default image after 3000 ms.
            soup_img.postDelayed(setDefSoup, 3000);
            HttpService.getInstance().startRequest(RequestUtil.getSoup(user), new HttpService.CZCallBack<SoupHttpBean>() {
                @Override
                public void onSuccess(SoupHttpBean ret) {
                    Picasso.get().load(ret.img_url).error(R.drawable.soup).into(soup_img);
                    // Cancels the pending fallback; Picasso's error drawable covers a URL that
                    // then fails to load.
                    soup_img.removeCallbacks(setDefSoup);
                    SPUtils.getInstance().put("soup_url", ret.img_url);
                    // Storing today's day marks the cache valid, so later dialogs on the same day
                    // skip the request.
                    SPUtils.getInstance().put("soup_request", CubeUtil.getMonthDay());
                    StatisticalUtil.onAction("get_soup_img_url");
                }

                // Nothing is done on failure; the pending fallback supplies the default image.
                @Override
                public void onFail(String msg) {
                }
            });
        }
    }

    private Runnable setDefSoup = new Runnable() {
        @Override
        public void run() {
            // Fills the view only if no image, cached or downloaded, has been set by then.
            if (soup_img.getDrawable() == null) {
                soup_img.setImageResource(R.drawable.soup);
            }
        }
    };

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Display d = window.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        // The window becomes 85% of the display in each direction; for example, 1080 by 1920 gives
        // 918 by 1632.
        params.height = (int) (p.y * 0.85);
        params.width = (int) (p.x * 0.85);
        window.setAttributes(params);
        getWindow().setBackgroundDrawable(null);

        // Playback waits for the sample load to complete; see play.
        play();
    }

    @Override
    public void onDetachedFromWindow() {
        soup_img.removeCallbacks(setDefSoup);
        // Each dialog builds its own pool, so it is released with the dialog.
        soundPool.release();
        super.onDetachedFromWindow();
    }

    public static SoupDialog create(Context context) {
        return new SoupDialog(context);
    }

    void initSoundPool(Context context) {
        SoundPool.Builder builder = new SoundPool.Builder();
        // A single stream, so a new play cannot overlap an earlier one.
        builder.setMaxStreams(1);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());
        soundPool = builder.build();
        voiceId = soundPool.load(context, R.raw.card_day_ok, 1);
    }

    void play() {
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded successfully. play then uses full left and
                // right volume, priority 1, no loop and normal rate.
                if (status == 0) {
                    soundPool.play(voiceId, 1, 1, 1, 0, 1);//播放
                }
            }
        });
    }
}
