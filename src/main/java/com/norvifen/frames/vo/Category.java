/*
 * Carries a category's id, name, optional sub-categories and kimis, and moves them between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order: id, name, sub-categories, then kimis. Sub-categories travel as a typed list
 * of nested Category objects through CREATOR, so the structure can nest to any depth. Sorting uses
 * compareTo and list display uses toString, and both are keyed on the name.
 */
package com.norvifen.frames.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A category of kimis. Sub-categories are null when there are none. Sorted and shown by name.
 */
public class Category implements Parcelable, Comparable<Category> {

	private long categoryId;
	private String categoryName;
	private List<Category> subCategories;
	private List<Kimi> kimis;

	public Category() {

	}

	@SuppressWarnings("unchecked")
	public Category(Parcel source) {
		categoryId = source.readLong();
		categoryName = source.readString();
		// A null list written by writeTypedList comes back as null, so a category without
		// sub-categories still has null after the round trip.
		subCategories = source.createTypedArrayList(CREATOR);
		// Each kimi is written with its class, so a LocalKimi comes back as a LocalKimi.
		kimis = source.readArrayList(Kimi.class.getClassLoader());
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<Category> getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(List<Category> subCategories) {
		this.subCategories = subCategories;
	}

	public List<Kimi> getKimis() {
		return kimis;
	}

	public void setKimis(List<Kimi> kimis) {
		this.kimis = kimis;
	}

	/**
	 * Does nothing when the list is null; otherwise it removes the first element equal to kimi by
	 * equals.
	 */
	public void removeKimi(Kimi kimi) {
		if (kimis != null) {
			kimis.remove(kimi);
		}
	}

	@Override
	public int compareTo(Category another) {
		// A null name counts as empty and names compare case-insensitively, so a nameless category
		// sorts first and "birch" sorts after "Apple".
		String name = categoryName == null ? "" : categoryName;
		return name.compareToIgnoreCase(another.categoryName == null ? "" : another.categoryName);
	}

	@Override
	public String toString() {
		return categoryName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(categoryId);
		dest.writeString(categoryName);
		dest.writeTypedList(subCategories);
		dest.writeList(kimis);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
