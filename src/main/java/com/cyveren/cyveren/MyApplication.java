/*
 * Answers the pro check through Billing; tests subclass it to force pro on.
 */
package com.cyveren.cyveren;

import android.app.Application;

public class MyApplication extends Application {

    /** Whether the pro version, which adds save and share, has been bought. */
    public boolean isPro() {
        return Billing.isPurchased("pro");
    }
}
