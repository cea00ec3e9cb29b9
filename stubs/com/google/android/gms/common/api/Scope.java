// Stand-in for Google Play services (a sign-in service that no registry here serves): an OAuth
// scope a client asks for.
package com.google.android.gms.common.api;

public class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
