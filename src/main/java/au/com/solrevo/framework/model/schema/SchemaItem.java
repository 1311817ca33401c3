/*
 * Base for a single schema field. The JSON constructor reads the guid, title, mandatory flag and
 * prompt, and subclasses implement loading from listing attributes, display text, search
 * attributes and clearing. Parcel support covers these four common fields; subclasses write theirs
 * afterwards.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.Attribute;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SchemaItem implements Parcelable {

    protected String titleString;
    protected String identifier;
    protected boolean isMandatory;
    protected String prompt;

    /**
     * The guid is read in its own try so that a missing guid does not stop the rest. Title,
     * mandatory and prompt share one try, so a missing title leaves mandatory false and prompt
     * null.
     */
    public SchemaItem(JSONObject aField) {

        try {
            identifier = aField.getString("guid");
        } catch (JSONException ex) {
            // The guid is optional
        }

        try {
            titleString = aField.getString("title");
            isMandatory = aField.getBoolean("mandatory");
            prompt = aField.getString("prompt");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These abstract methods, all except clearValues, are package-private, so only classes in this
     * package can implement or call them.
     */
    abstract void setValuesFromListingValues(HashMap<String, Attribute> listingAttributeMap);

    abstract String getDisplayString();

    abstract List<Attribute> getSearchParameters();

    abstract public void clearValues();

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Reads the same four fields in the order writeToParcel writes them; subclasses must call this
     * before reading their own fields.
     */
    protected SchemaItem(Parcel in) {
        titleString = in.readString();
        identifier = in.readString();
        isMandatory = in.readByte() != 0x00;
        prompt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the mandatory flag as one byte, 1 or 0, which the Parcel constructor reads back as
     * any non-zero value meaning true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleString);
        dest.writeString(identifier);
        dest.writeByte((byte) (isMandatory ? 0x01 : 0x00));
        dest.writeString(prompt);
    }
}
