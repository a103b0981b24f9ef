// Stand-in for the KS SDK's feed ad type (see KsAdSDK); the app names it only as a parameter type.
package com.kwad.sdk.api;

public interface KsFeedAd {
}
