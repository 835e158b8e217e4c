/*
 * Subclass of MediaItem that adds no fields or behaviour of its own.
 */
package com.ixvelor.sfim.common.media.picker.model;

public class PickedMedia extends MediaItem {
}
