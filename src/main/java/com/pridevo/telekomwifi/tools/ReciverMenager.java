package com.pridevo.telekomwifi.tools;

/**
 * Held by MainActivity; it has no members yet.
 */
public class ReciverMenager {
}
