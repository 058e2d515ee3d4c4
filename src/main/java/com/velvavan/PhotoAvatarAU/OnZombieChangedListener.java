/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package com.velvavan.PhotoAvatarAU;

interface OnZombieChangedListener {
    void onZombieChanged();
}
