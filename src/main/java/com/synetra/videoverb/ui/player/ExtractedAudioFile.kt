package com.synetra.videoverb.ui.player

import com.synetra.videoverb.data.ExtractedAudio
import java.io.File

/** The extracted audio as the player reads it. */
val ExtractedAudio.file: File
    get() = File(path)
