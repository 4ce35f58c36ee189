// Stand-in for the Facebook Audience Network SDK, which no registry serves: it fetches no ads.
package com.facebook.ads;

/**
 * Declares nothing; the SDK's Ad declares methods.
 */
public interface Ad {
}
