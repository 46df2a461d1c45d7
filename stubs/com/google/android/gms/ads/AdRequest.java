/*
 * Stand-in for Google's mobile ads SDK, which can't be had here: an ad request that carries
 * nothing, made by the builder App calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
