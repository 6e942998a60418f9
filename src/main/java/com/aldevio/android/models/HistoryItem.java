/*
 * One entry of a history answer's items list. Nothing reads its fields yet.
 */
package com.aldevio.android.models;

public class HistoryItem {
}
