package com.dm.apps.ghost.camera.firebase;

/**
 * The 18:00 daily alarm: the same reminder as MorningReceiver.
 */
public class EveningReceiver extends MorningReceiver {
}
