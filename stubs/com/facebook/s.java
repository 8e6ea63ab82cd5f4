package com.facebook;

/** Stand-in for Facebook's graph response. */
public final class s {
}
