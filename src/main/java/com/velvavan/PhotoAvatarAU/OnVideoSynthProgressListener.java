/*
 * Callback interface with one method receiving an integer progress value.
 */
package com.velvavan.PhotoAvatarAU;

interface OnVideoSynthProgressListener {
    void onProgress(int progress);
}
