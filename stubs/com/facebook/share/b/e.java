package com.facebook.share.b;

/** Stand-in for Facebook's share content base. */
public abstract class e {
}
