// Stand-in for MoPub's MoPubErrorCode (com.mopub.mobileads); the SDK is not available here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
