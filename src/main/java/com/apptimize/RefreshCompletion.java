package com.apptimize;

/** After an image asked for by another process has loaded: refreshes the recorded session views. */
class RefreshCompletion implements Runnable {
    final ImageLoader loader;

    RefreshCompletion(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.sessionRecorder != null) {
            loader.sessionRecorder.refresh();
        }
    }
}
