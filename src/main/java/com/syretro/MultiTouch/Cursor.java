package com.syretro.MultiTouch;

/**
 * One touch that a TouchListener is told about as it goes down, moves and lifts.
 */
public class Cursor {
}
