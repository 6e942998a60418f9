/*
 * One entry of a history answer's sensors list. Nothing reads its fields yet.
 */
package com.aldevio.android.models;

public class HistorySensor {
}
