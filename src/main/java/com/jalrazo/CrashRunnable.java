package com.jalrazo;

// Deliberately crashes with a NullPointerException
class CrashRunnable implements Runnable {
    @Override
    public void run() {
        ((Integer) null).intValue();
        // Never reached, because unboxing null on the line above already throws.
        throw null;
    }
}
