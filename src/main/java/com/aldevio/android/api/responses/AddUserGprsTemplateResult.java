/*
 * The addUserGprsTemplate answer: the template the server created.
 */
package com.aldevio.android.api.responses;

public class AddUserGprsTemplateResult {
    public Item item;

    public static class Item {
        public int id;
        public String title;
        public String message;
    }
}
