// Stand-in for com.google.android.gms.common.api.Api (Play services base): names an API that a
// GoogleApiClient is built for; the stand-in host serves every API in-process.
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
