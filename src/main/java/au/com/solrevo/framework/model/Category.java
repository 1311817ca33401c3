package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the category tree from /api/category: id, name, the id of its schema in R.raw.schemas,
 * its pricing strategies and its sub-categories (an empty list for a leaf).
 */
public class Category implements Parcelable {

	private String id;
	private String name;
	private String schema;
	private List<PricingStrategy> pricingStrategies;
	private ArrayList<Category> subCategories;

	public Category() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public List<PricingStrategy> getPricingStrategies() {
		return pricingStrategies;
	}

	public void setPricingStrategies(List<PricingStrategy> pricingStrategies) {
		this.pricingStrategies = pricingStrategies;
	}

	public List<Category> getSubCategories() {
		return subCategories;
	}

	/**
	 * The description of the first pricing strategy, the one MyAdvert prices with; "" when there
	 * is none.
	 */
	public String getPricingStrategyDescription() {
		if (pricingStrategies != null && pricingStrategies.size() > 0) {
			return pricingStrategies.get(0).getDescription();
		}
		return "";
	}

	/**
	 * This category or the first of its descendants whose id matches, ignoring case; null when
	 * none does.
	 */
	public Category getCategoryById(String categoryId) {
		if (id != null && id.equalsIgnoreCase(categoryId)) {
			return this;
		}
		if (subCategories != null) {
			for (Category eachSub : subCategories) {
				Category found = eachSub.getCategoryById(categoryId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected Category(Parcel in) {
		id = in.readString();
		name = in.readString();
		schema = in.readString();
		pricingStrategies = in.createTypedArrayList(PricingStrategy.CREATOR);
		subCategories = in.createTypedArrayList(Category.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(schema);
		dest.writeTypedList(pricingStrategies);
		dest.writeTypedList(subCategories);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
