// Stand-in for the EasyCountDownTimer library (not served here): a TextView counting down as HH:MM:SS with a CountDownTimer.
package ir.samanjafari.easycountdowntimer;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class EasyCountDownTextview extends TextView {
    private long millis;
    private CountDownInterface callback;
    private CountDownTimer timer;

    public EasyCountDownTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int days, int hours, int minutes, int seconds) {
        millis = (((days * 24L + hours) * 60 + minutes) * 60 + seconds) * 1000;
        show(millis);
    }

    public void setOnTick(CountDownInterface callback) {
        this.callback = callback;
    }

    public void startTimer() {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisLeft) {
                show(millisLeft);
                if (callback != null) callback.onTick(millisLeft);
            }

            @Override
            public void onFinish() {
                show(0);
                if (callback != null) callback.onFinish();
            }
        }.start();
    }

    private void show(long ms) {
        long s = ms / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }
}
