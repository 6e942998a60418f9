/*
 * One entry of a history answer's item_class list. Nothing reads its fields yet.
 */
package com.aldevio.android.models;

public class HistoryItemClass {
}
