// Stand-in for the face and ID-card check service's SDK, which no registry serves.
package com.authreal.api;

public interface OnResultListener {
    void onResult(String result);
}
