/*
 * Keeps one EffectFragment reference, fixed at construction.
 */
package com.cybera.pixeq.fx;

/**
 * Holds the editor for the slideshow step.
 */
final class EditorHolder {
    final EffectFragment owner;

    EditorHolder(EffectFragment owner) {
        this.owner = owner;
    }
}
