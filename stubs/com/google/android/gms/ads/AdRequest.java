/*
 * Stand-in for the ads SDK's AdRequest (not served by any registry here). It carries nothing:
 * no ad is ever served by the stand-in.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
