/*
 * Names five processing modes; nothing here gives them behaviour.
 */
package com.synetra.videoverb.utils

enum class ProcessingMode {
    SAVE,
    AUDIO_FIX,
    AUDIO_MASTER,
    VIDEO_MASTER,
    VIDEO_VERB
}
