/*
 * Adds the sending of analytics and purchase events to the initialize, resume and pause lifecycle;
 * both accept extra key-value pairs.
 */
package com.ralvidor.magic;

import java.util.Map;

public interface IAnalyticsTracker extends IInitializable
{
    void SendAnalyticsEvent(String category, String action, String label, String value, Integer autoSendTimeout, Map<String, String> extras);

    void SendPurchaseEvent(String productIdentifier, float price, String currency, String tId, Map<String, String> extras);

}
