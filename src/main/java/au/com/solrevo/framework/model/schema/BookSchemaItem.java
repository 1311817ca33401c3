/*
 * A schema field whose value is a list of Book objects instead of a single value. It shows the
 * book titles joined by commas. It adds nothing to the per-field search parameters; instead
 * getJsonSearchParameters builds a separate JSON object and picks the single-book format when
 * exactly one book is held. Its books come from a list of attribute sections, one Book per
 * section, and parceling writes a presence flag before the list.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.model.Attribute;
import au.com.solrevo.framework.model.AttributeSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSchemaItem extends SchemaItem implements Parcelable {

    private ArrayList<Book> bookArray;

    public BookSchemaItem(JSONObject aField) {
        super(aField);
    }

    @Override
    String getDisplayString() {

        String display = "";

        // Example: books titled "A" and "B" give "A, B". A null or empty list gives an empty
        // string.
        if (bookArray != null) {
            for (Book eachBook : bookArray) {

                if (display.length() > 0) {
                    display = display + ", " + eachBook.getTitle();
                } else {
                    display = eachBook.getTitle();
                }
            }
        }
        return display;
    }

    @Override
    List<Attribute> getSearchParameters() {
        // Returns null so that per-field collection adds nothing for this field; its books are
        // sent through getJsonSearchParameters instead.
        return null;
    }

    @Override
    public void clearValues() {

        if (bookArray != null) {
            bookArray.clear();
        }
    }

    @Override
    void setValuesFromListingValues(HashMap<String, Attribute> listingAttributeMap) {

    }

    public JSONObject getJsonSearchParameters() throws JSONException {

        // Stays null when there are no books, so callers must handle a null result.
        JSONObject object = null;

        if (bookArray != null && bookArray.size() > 0) {

            JSONArray sectionDictArray = new JSONArray();
            object = new JSONObject();

            // Exactly one book is sent in the single-book layout with the single-book type. Two or
            // more books use the multi-book layout and type.
            if (bookArray.size() == 1) {
                for (Book eachBook : bookArray) {
                    sectionDictArray.put(eachBook.getSearchParametersForBook(true));
                }
                object.put("bookType", ACConstants.SINGLE_BOOK_DD_GUID);

            } else {
                for (Book eachBook : bookArray) {
                    sectionDictArray.put(eachBook.getSearchParametersForBook(false));
                }
                object.put("bookType", ACConstants.MULTIPLE_BOOK_DD_GUID);
            }

            object.put("attributeSections", sectionDictArray);

        }
        return object;
    }

    /**
     * One section means a single-book listing; any other count, including zero, builds books in
     * multi-book mode. The old list is replaced, not merged.
     */
    public void setValuesFromListingValues(List<AttributeSection> attributeSections) {

        boolean isSingleBook = false;

        if (attributeSections.size() == 1) {
            isSingleBook = true;
        }

        bookArray = new ArrayList<Book>();

        for (AttributeSection eachBook : attributeSections) {
            Book aBook = new Book(eachBook, isSingleBook);
            bookArray.add(aBook);
        }
    }

    public ArrayList<Book> getBookArray() {
        return bookArray;
    }

    /**
     * Keeps the caller's list itself, so a later clearValues empties that same list.
     */
    public void setBookArray(ArrayList<Book> bookArray) {
        this.bookArray = bookArray;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The leading byte tells the parcel constructor whether a list follows, so a null list
        // reads back as null and not as an empty list.
        if (bookArray == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(bookArray);
        }
    }

    protected BookSchemaItem(Parcel in) {
        super(in);
        if (in.readByte() == 1) {
            bookArray = new ArrayList<Book>();
            in.readList(bookArray, Book.class.getClassLoader());
        } else {
            bookArray = null;
        }
    }

    public static final Parcelable.Creator<BookSchemaItem> CREATOR = new Parcelable.Creator<BookSchemaItem>() {
        public BookSchemaItem createFromParcel(Parcel source) {
            return new BookSchemaItem(source);
        }

        public BookSchemaItem[] newArray(int size) {
            return new BookSchemaItem[size];
        }
    };
}
