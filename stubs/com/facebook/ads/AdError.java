// Stand-in for Facebook Audience Network's AdError (com.facebook.ads); the SDK is not available here.
package com.facebook.ads;

public class AdError {
}
