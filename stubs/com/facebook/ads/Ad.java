// Stand-in for Facebook Audience Network's Ad (com.facebook.ads); the SDK is not available here.
package com.facebook.ads;

public interface Ad {
}
