/*
 * Callback interface whose single method receives a Bitmap from whoever calls it.
 */
package com.velvavan.PhotoAvatarAU;

import android.graphics.Bitmap;

interface OnImageCreatedListener {
    void onImageCreated(Bitmap image);
}
