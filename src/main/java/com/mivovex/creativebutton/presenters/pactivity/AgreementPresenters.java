/*
 * Declares a presenter class with no fields or behaviour.
 */
package com.mivovex.creativebutton.presenters.pactivity;

public class AgreementPresenters {
}
