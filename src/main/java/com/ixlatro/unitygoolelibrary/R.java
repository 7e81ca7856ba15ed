package com.ixlatro.unitygoolelibrary;

public final class R {
    private R() {}
}
