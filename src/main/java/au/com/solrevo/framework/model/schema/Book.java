/*
 * Represents one book as a server section id plus a collection of schema fields, and turns it into
 * the JSON sent to the server. The constructors shown keep the fields in the multi-book layout, so
 * the getters and setters look fields up by the multiple-book GUIDs. A single-book listing is
 * converted into that layout when read in, and back to the single-book layout when it is sent. The
 * two layouts are matched by field position, not by id. A Book travels between components as a
 * Parcelable made of its id and its field collection.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.model.Attribute;
import au.com.solrevo.framework.model.AttributeSection;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book implements Parcelable {
    public final static String INTERIM_BOOK_ID = "-1";

    private String bookId;
    private FieldCollection bookDetails;

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Starts a book with a new multi-book field collection and no bookId. The log line only
     * reports the prompt and the field count.
     */
    public Book(boolean isSingle) {

        bookDetails = ACSchemas.getInstance().getMultiBookSchemaFields();
        Log.d("", bookDetails.getPrompt() + " " + bookDetails.getFieldsArray().size());

    }

    /**
     * Builds a book from a server section. bookId comes from the section id, and the attributes
     * are indexed by field id so that each schema field can pick out its own value. If two
     * attributes share a field id, the later one wins.
     */
    public Book(AttributeSection bookInfo, boolean isSingle) {

        this.bookId = bookInfo.getSectionId();

        HashMap<String, Attribute> attributeDict = new HashMap<String, Attribute>();

        for (Attribute eachField : bookInfo.getAttributes()) {
            attributeDict.put(eachField.getFieldId(), eachField);
        }

        // A single-book section is first filled in the single-book layout and then copied by
        // position into the multi-book layout. That way bookDetails ends up in the same layout as
        // for multi-book sections.
        if (isSingle) {
            FieldCollection singleBook = ACSchemas.getInstance().getSingleBookSchemaFields();
            singleBook.setValuesFromListingValues(attributeDict);
            this.bookDetails = convertFromSingleBook(singleBook);
        } else {
            FieldCollection multiBook = ACSchemas.getInstance().getMultiBookSchemaFields();
            multiBook.setValuesFromListingValues(attributeDict);
            this.bookDetails = multiBook;
        }
    }

    public String getTitle() {
        if (bookDetails != null) {
            SchemaItem schemaItem = bookDetails.getSchemaItemById(ACConstants.MULTIPLE_BOOK_TITLE_FIELD_GUID);
            if (schemaItem != null) {
                // The title field must be a TextFieldSchemaItem, or this cast throws
                // ClassCastException. A missing field or a null bookDetails gives an empty string.
                TextFieldSchemaItem titleItem = (TextFieldSchemaItem) schemaItem;
                return titleItem.getValueString();
            }
        }
        return "";
    }

    public String getAuthor() {
        if (bookDetails != null) {
            SchemaItem schemaItem = bookDetails.getSchemaItemById(ACConstants.MULTIPLE_AUTHOR_TITLE_FIELD_GUID);
            if (schemaItem != null) {
                TextFieldSchemaItem authorItem = (TextFieldSchemaItem) schemaItem;
                return authorItem.getValueString();
            }
        }
        return "";
    }

    public DropDownSchemaItem getHardcoverField() {
        if (bookDetails != null) {
            // Logs each field identifier next to the hardcover GUID before the lookup. Casting a
            // null lookup result gives null when the field is absent.
            for (SchemaItem eachItem : bookDetails.getFieldsArray()) {
                Log.d("", eachItem.getIdentifier() + " " + ACConstants.MULTIPLE_HARDCOVER_FIELD_GUID);
            }
            return (DropDownSchemaItem) bookDetails.getSchemaItemById(ACConstants.MULTIPLE_HARDCOVER_FIELD_GUID);
        }
        return null;
    }

    public DropDownSchemaItem getGenreField() {
        if (bookDetails != null) {
            return (DropDownSchemaItem) bookDetails.getSchemaItemById(ACConstants.MULTIPLE_GENRE_FIELD_GUID);
        }
        return null;
    }

    public DropDownSchemaItem getConditionField() {
        if (bookDetails != null) {
            return (DropDownSchemaItem) bookDetails.getSchemaItemById(ACConstants.MULTIPLE_CONDITION_FIELD_GUID);
        }
        return null;
    }

    public TextFieldSchemaItem getEditionField() {
        if (bookDetails != null) {
            return (TextFieldSchemaItem) bookDetails.getSchemaItemById(ACConstants.MULTIPLE_EDITION_FIELD_GUID);
        }
        return null;
    }

    public YearSchemaItem getYearOfPubField() {
        if (bookDetails != null) {
            return (YearSchemaItem) bookDetails.getSchemaItemById(ACConstants.MULTIPLE_YEAR_OF_PUB_FIELD_GUID);
        }
        return null;
    }

    /**
     * Sets the text of any field by its GUID. An unknown GUID is ignored, and a non-text field at
     * that GUID throws ClassCastException.
     */
    public void setTextField(String theText, String fieldGUID) {
        if (bookDetails != null) {
            SchemaItem schemaItem = bookDetails.getSchemaItemById(fieldGUID);
            if (schemaItem != null) {
                TextFieldSchemaItem textItem = (TextFieldSchemaItem) schemaItem;
                textItem.setValueString(theText);
            }
        }
    }

    public void setYearOfPub(String aYear) {

        if (bookDetails != null) {
            YearSchemaItem schemaItem = (YearSchemaItem) bookDetails.getSchemaItemById(ACConstants.MULTIPLE_YEAR_OF_PUB_FIELD_GUID);
            if (schemaItem != null) {
                schemaItem.setYearString(aYear);
            }
        }
    }

    /**
     * Builds the JSON for one book: "sectionId" for a book the server already holds (none for the
     * interim "-1"), "sectionName" from the title, then one {fieldId, rawValue} entry per search
     * parameter. Fields whose getSearchParameters returns null add nothing.
     */
    public JSONObject getSearchParametersForBook(boolean isSingleBook) throws JSONException {
        JSONObject bookParams = new JSONObject();

        if (this.bookId != null && !this.bookId.equalsIgnoreCase(INTERIM_BOOK_ID)) {
            bookParams.put("sectionId", this.bookId);
        }
        bookParams.put("sectionName", this.getTitle());

        // bookDetails is in the multi-book layout, so a single-book request first copies its
        // values into a new single-book collection and reads the parameters from that copy.
        FieldCollection theFieldCollection = this.bookDetails;

        if (isSingleBook) {
            theFieldCollection = this.convertToSingleBook(this.bookDetails);
        }

        JSONArray secArray = new JSONArray();

        for (SchemaItem eachField : theFieldCollection.getFieldsArray()) {
            List<Attribute> fieldParams = eachField.getSearchParameters();
            if (fieldParams != null) {
                for (Attribute eachParam : fieldParams) {
                    JSONObject fieldObj = new JSONObject();
                    fieldObj.put("fieldId", eachParam.getFieldId());
                    fieldObj.put("rawValue", eachParam.getRawValue());
                    secArray.put(fieldObj);
                }
            }
        }
        bookParams.put("attributes", secArray);

        return bookParams;
    }

    /**
     * Copies values by position, not by id: field i of the given collection goes to field i of a
     * new single-book collection. The single-book layout needs at least as many fields, with a
     * matching type at each position, or get or the cast throws. Only text, year and drop-down
     * values are copied; other fields keep what the new collection starts with. Example: a title
     * text at index 0 and a genre drop-down at index 1 land at indexes 0 and 1.
     */
    public FieldCollection convertToSingleBook(FieldCollection multiBookFC) {

        FieldCollection singleBook = ACSchemas.getInstance().getSingleBookSchemaFields();

        for (int i = 0; i < multiBookFC.getFieldsArray().size(); i++) {
            SchemaItem singleBookField = singleBook.getFieldsArray().get(i);
            SchemaItem multiBookField = multiBookFC.getFieldsArray().get(i);

            // BooleanTextFieldSchemaItem extends TextFieldSchemaItem, so its text is copied
            // through this branch too.
            if (multiBookField instanceof TextFieldSchemaItem) {
                ((TextFieldSchemaItem) singleBookField).setValueString(((TextFieldSchemaItem) multiBookField).getValueString());
            } else if (multiBookField instanceof YearSchemaItem) {
                ((YearSchemaItem) singleBookField).setYearString(((YearSchemaItem) multiBookField).getYearString());
            } else if (multiBookField instanceof DropDownSchemaItem) {
                ((DropDownSchemaItem) singleBookField).setSelectedDropDownOption(((DropDownSchemaItem) multiBookField).getSelectedDropDownOption());
            }
        }

        return singleBook;

    }

    /**
     * Mirrors convertToSingleBook. It walks the single-book fields by position and copies text,
     * year and drop-down values into a new multi-book collection, with the same size and type
     * requirements.
     */
    public FieldCollection convertFromSingleBook(FieldCollection singleBookFC) {

        FieldCollection multiBook = ACSchemas.getInstance().getMultiBookSchemaFields();

        for (int i = 0; i < singleBookFC.getFieldsArray().size(); i++) {
            SchemaItem multiBookField = multiBook.getFieldsArray().get(i);
            SchemaItem singleBookField = singleBookFC.getFieldsArray().get(i);

            if (singleBookField instanceof TextFieldSchemaItem) {
                ((TextFieldSchemaItem) multiBookField).setValueString(((TextFieldSchemaItem) singleBookField).getValueString());
            } else if (singleBookField instanceof YearSchemaItem) {
                ((YearSchemaItem) multiBookField).setYearString(((YearSchemaItem) singleBookField).getYearString());
            } else if (singleBookField instanceof DropDownSchemaItem) {
                ((DropDownSchemaItem) multiBookField).setSelectedDropDownOption(((DropDownSchemaItem) singleBookField).getSelectedDropDownOption());
            }
        }

        return multiBook;

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads bookId and then bookDetails, so this write order must stay
        // in step with it.
        dest.writeString(this.bookId);
        dest.writeParcelable(this.bookDetails, 0);
    }

    /**
     * Leaves bookId and bookDetails null; getTitle and getAuthor then return empty strings and the
     * field getters return null.
     */
    public Book() {
    }

    private Book(Parcel in) {
        this.bookId = in.readString();
        this.bookDetails = in.readParcelable(FieldCollection.class.getClassLoader());
    }

    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        public Book[] newArray(int size) {
            return new Book[size];
        }
    };
}
