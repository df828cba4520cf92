package com.valnoria.iptvmax;

import app.receiver.DispatchRunnable;

import app.view.MultiTypeHolder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import h.ActivityDelegate;
import h.BaseActivity;

public final class MainActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        // This call runs before super.onCreate; keep that order.
        ActivityDelegate.prepare();
        super.onCreate(bundle);
        final MultiTypeHolder multiTypeHolder = new MultiTypeHolder(this, 23);
        multiTypeHolder.showDialog("Carregando...");
        // The loading dialog stays up for 1500 ms before the next step runs on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(14, this, multiTypeHolder), 1500L);
    }
}
