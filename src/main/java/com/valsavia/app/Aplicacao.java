/*
 * The application. It hands WorkManager its configuration, so WorkManager initialises itself on
 * first use (the avisos enqueues in MainActivity) rather than through the startup provider.
 */
package com.valsavia.app;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

public final class Aplicacao extends Application implements Configuration.Provider {
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
