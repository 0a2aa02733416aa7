/*
 * An empty final class with no fields or methods, in the base activity package.
 */
package de.solnenor.verflixteeins.activity.base;

public final class BaseActivity$$ExternalSyntheticApiModelOutline0 {
}
