package com.cyravio.core.data;

public final class R {
    private R() {}
}
