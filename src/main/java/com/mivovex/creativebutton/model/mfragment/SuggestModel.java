package com.mivovex.creativebutton.model.mfragment;

/**
 *意见与建议Model
 */
public class SuggestModel {
}
