package app.rest;

import Cd.r_2;

import e.Q_2;

public interface ResultCallback {
    void onResult(@Q_2 Throwable error, @Q_2 r_2<String> response);
}
