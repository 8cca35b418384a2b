package com.synetra.videoverb.utils

import android.content.Context

class Reverb(val context: Context) {
    companion object {
        /**
         * Loads the native library once per process, before any external method can run.
         */
        init {
            System.loadLibrary("Reverb")
        }
    }

    external fun reverb(speed: Int, position: Int, editedPath: String)
    external fun onValue(value: Int, type: Float)
    external fun onPlayPause(bool:Boolean)
    external fun seekTo(value: Double)
    external fun onFxOff()
    external fun seekToAndStop(value: Double)
    external fun setPlayTimeToZero()
    external fun writeToFile(path:String)

}
