// Stand-in for Play services' Scope: an OAuth scope URI (the sign-in stand-in asks for no scope).
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String uri) {}
}
