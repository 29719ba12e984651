package com.wellebex.storage;

public final class R {
    private R() {
    }
}
