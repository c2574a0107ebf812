/*
 * Presenter that pairs a CircleView with a newly created CircleModel. reload takes no data from
 * the model and just forwards to the view's own reload.
 */
package com.mivovex.creativebutton.presenters.pframent;

import com.mivovex.creativebutton.model.mfragment.CircleModel;
import com.mivovex.creativebutton.view.fragment.CircleView;

public class CirclePresenters {

    private CircleView circleView;

    private CircleModel circleModel;

    public CirclePresenters(CircleView circleView)
    {
        this.circleView=circleView;

        circleModel=new CircleModel();
    }

    public void reload()
    {
        circleView.reload();
    }
}
