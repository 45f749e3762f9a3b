// Stand-in for Play services' Scope: an OAuth scope URI.
package com.google.android.gms.common.api;

public class Scope {
    final String uri;

    public Scope(String uri) { this.uri = uri; }
}
