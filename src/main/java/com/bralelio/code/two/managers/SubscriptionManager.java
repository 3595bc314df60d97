/*
 * Declares only a callback for a subscription's buy button, which receives the subscription's
 * name.
 */
package com.bralelio.code.two.managers;

public class SubscriptionManager {

    public interface SubscriptionClickInterface {
        void onBuyButtonClicked(String subscriptionName);
    }
}
