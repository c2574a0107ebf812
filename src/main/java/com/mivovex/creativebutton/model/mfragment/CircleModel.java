/*
 * Empty model class in the mfragment package, with no fields or methods.
 */
package com.mivovex.creativebutton.model.mfragment;

public class CircleModel {
}
