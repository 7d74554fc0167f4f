package app.rest;

import Cd.r_2;

import Noneandroidx.annotation.Nullable;

public interface RequestListener {
    void onRequestStart();

    void onRequestEnd();

    void onResponse(@Nullable Throwable error, @Nullable r_2<String> result);
}
