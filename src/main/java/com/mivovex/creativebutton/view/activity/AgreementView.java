/*
 * Holds no state or behavior; its only member is a public no-argument constructor.
 */
package com.mivovex.creativebutton.view.activity;

public class AgreementView {

    public AgreementView() {
    }
}
