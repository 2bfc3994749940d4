/*
 * Lists three app states as enum constants: creation, foreground and background.
 */
package com.dravitro.ilank.a4sporttr;

public enum AppSate {
    creation, foreground, background
}
