/*
 * One entry of a history answer's images list. Nothing reads its fields yet.
 */
package com.aldevio.android.models;

public class HistoryItemImage {
}
