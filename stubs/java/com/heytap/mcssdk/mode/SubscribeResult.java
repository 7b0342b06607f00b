// Stand-in for the OPPO (heytap) push SDK (not served by any registry): only the members this app calls.
package com.heytap.mcssdk.mode;

/** One alias or tag result; the app only prints the list. */
public class SubscribeResult {
}
