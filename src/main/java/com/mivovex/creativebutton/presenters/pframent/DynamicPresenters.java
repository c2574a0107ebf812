/*
 * Presenter that pairs a DynamicView with a newly created DynamicModel. reload reads nothing from
 * the model and only calls the view's reload method.
 */
package com.mivovex.creativebutton.presenters.pframent;

import com.mivovex.creativebutton.model.mfragment.DynamicModel;
import com.mivovex.creativebutton.view.fragment.DynamicView;

public class DynamicPresenters{

    private DynamicView dynamicView;

    private DynamicModel dynamicModel;

    public DynamicPresenters(DynamicView dynamicView)
    {
        this.dynamicView=dynamicView;

        dynamicModel=new DynamicModel();
    }

    public void reload()
    {
        dynamicView.reload();
    }
}
