/*
 * Lifecycle contract: initialization, resume and pause hooks, and a readiness check.
 */
package com.ralvidor.magic;

public interface IInitializable
{
    void Initialize();

    void onResume();

    void onPause();

    boolean IsInitialized();
}
