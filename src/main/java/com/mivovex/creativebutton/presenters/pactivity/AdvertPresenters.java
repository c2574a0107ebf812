/*
 * Delays the advert screen's skip by two seconds: a one-shot Timer fires once, cancels itself and
 * calls the view's skip on the timer's own thread, not the main thread.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import com.mivovex.creativebutton.model.mactivity.AdvertModel;
import com.mivovex.creativebutton.view.activity.AdvertView;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertPresenters {
    private AdvertModel advertModel;
    private AdvertView advertView;

    public AdvertPresenters(AdvertView advertView) {
        advertModel = new AdvertModel();
        this.advertView = advertView;
    }

    public void skip() {
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling ends the Timer thread after its single run.
                t.cancel();
                advertView.skip();
            }
        },2000);

    }
}
