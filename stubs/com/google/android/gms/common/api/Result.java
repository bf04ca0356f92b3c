// Stand-in for Google Play services' Result: anything a call answers with a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
