/*
 * Declares an empty annotation type with no members or retention setting.
 */
package com.pridevo.telekomwifi;

public @interface Receiver {
}
