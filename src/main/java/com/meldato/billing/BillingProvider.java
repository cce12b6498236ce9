/*
 * Lets a component hand out the BillingManager it owns.
 */
package com.meldato.billing;

/**
 * Gives access to the BillingManager of whoever owns it.
 */
public interface BillingProvider {
    BillingManager getBillingManager();
}
