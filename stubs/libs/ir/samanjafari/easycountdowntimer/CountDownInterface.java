// Stand-in for the EasyCountDownTimer library (not served here): the callbacks of EasyCountDownTextview.
package ir.samanjafari.easycountdowntimer;

public interface CountDownInterface {
    void onTick(long timeRemaining);

    void onFinish();
}
