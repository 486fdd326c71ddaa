// Stand-in for Google Play Billing: the result of a call; the stand-in's calls always succeed.
package com.android.billingclient.api;

public class BillingResult {
}
