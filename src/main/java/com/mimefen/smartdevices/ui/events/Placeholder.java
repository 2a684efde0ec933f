/*
 * Declares an empty type with no fields or methods.
 */
package com.mimefen.smartdevices.ui.events;

public class Placeholder {
}
