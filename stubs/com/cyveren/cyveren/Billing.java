// Stand-in for the app store's billing service, which can't run here: nothing is ever bought.
package com.cyveren.cyveren;

class Billing {

    static boolean isPurchased(String product) {
        return false;
    }
}
