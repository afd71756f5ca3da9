package com.js.helpers;

import android.os.Bundle;

/**
 * A part of the game that JSGameActivity hands its lifecycle calls on to.
 */
public interface JSHelper
{
    void onCreate( Bundle savedInstanceState );
}
