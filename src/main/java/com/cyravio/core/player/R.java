package com.cyravio.core.player;

public final class R {
    private R() {}
}
