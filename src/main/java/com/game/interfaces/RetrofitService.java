package com.game.interfaces;

/**
 * The type of NetCenter's service field; nothing calls into it.
 */
public interface RetrofitService {
}
