package com.facebook.login;

import com.facebook.a_2;

/** Stand-in for Facebook's login result. */
public final class o {
    private final a_2 token;

    o(a_2 token) {
        this.token = token;
    }

    public a_2 a() {
        return token;
    }
}
