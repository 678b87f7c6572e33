/*
 * Declares an empty final class with no fields or methods.
 */
package com.brarovel.upsidedowntextapp.FirebaseStuff;

public final class FirebaseHandler$$ExternalSyntheticBackport0 {
}
