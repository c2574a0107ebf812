/*
 * Empty model class with no fields or methods, only the default constructor.
 */
package com.mivovex.creativebutton.model.mactivity;

public class IdentModel {
}
