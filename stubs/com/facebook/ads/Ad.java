/* Stand-in for Facebook Audience Network (an ad service, not served): placeholder ads, nothing fetched. */
package com.facebook.ads;

public interface Ad {
}
