package com.bridania.master.form.model;

import com.google.gson.annotations.SerializedName;

/**
 * A "BigHeader" or "SmallHeader" item: title and description, and an optional sponsor image that
 * opens clickUrl.
 */
public final class FormHeader {

    @SerializedName("Title")
    public String title;

    @SerializedName("Description")
    public String description;

    @SerializedName("ImageUrl")
    public String imageUrl;

    @SerializedName("ClickUrl")
    public String clickUrl;
}
