package com.pridatra.magpie;

public final class R {
    private R(){}
}
