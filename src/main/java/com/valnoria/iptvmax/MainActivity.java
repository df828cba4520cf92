package com.valnoria.iptvmax;

import actions.DeferredAction;

import app.receiver.DispatchRunnable;

import app.view.MultiTypeHolder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public final class MainActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final MultiTypeHolder multiTypeHolder = new MultiTypeHolder(this, 23);
        multiTypeHolder.showDialog("Carregando...");
        // Once the content view is set, the loading dialog closes and the start goes on to sign-in
        // for a signed-out user, or to the home screen.
        final DeferredAction next = () -> {
            multiTypeHolder.execute();
            Class<?> target = FirebaseAuth.getInstance().getCurrentUser() == null
                    ? LoginActivity.class
                    : InicioActivity.class;
            startActivity(new Intent(this, target));
            finish();
        };
        // The loading dialog stays up for 1500 ms before the next step runs on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(14, this, next), 1500L);
    }
}
