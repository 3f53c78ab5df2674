/*
 * Interface through which GameImp returns each result to the game as a single JSON text.
 */
package com.game.interfaces;

/**
 * Receives each result that GameImp hands back to the game, as one JSON text.
 */
public interface OnResultCallback {

    void onResult(String result);
}
