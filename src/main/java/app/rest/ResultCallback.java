package app.rest;

import Cd.r_2;

import Noneandroidx.annotation.Nullable;

public interface ResultCallback {
    void onResult(@Nullable Throwable error, @Nullable r_2<String> response);
}
