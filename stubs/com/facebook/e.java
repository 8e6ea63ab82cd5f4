package com.facebook;

import android.content.Intent;

/** Stand-in for Facebook's callback manager. */
public interface e {
    /** False when no handler took the result. */
    boolean a(int requestCode, int resultCode, Intent data);
}
