/*
 * Empty common base class for the line models such as Combine, Comment and CompSection.
 */
package com.dravitro.ilank.a4sporttr.models;

public class BaseLine {
}
