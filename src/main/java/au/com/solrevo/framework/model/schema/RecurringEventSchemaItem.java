/*
 * Holds one event field of a schema: its start and finish date-times, a booking flag, and, for
 * recurring events, how often the event repeats and when it stops. Each value is tied to an
 * attribute guid read from the field's JSON. setValuesFromListingValues fills this state from
 * listing attributes keyed by those guids. getSearchParameters turns the same state back into
 * Attribute pairs under the same guids. clearValues restores the defaults the JSON constructor
 * sets, and the Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * after the superclass's own fields.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.model.Attribute;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecurringEventSchemaItem extends SchemaItem implements Parcelable {

    /**
     * When false, getSearchParameters writes only the recurring flag, as "false", and leaves out
     * every repeat and end attribute.
     */
    private boolean isRecurringEvent;
    private boolean isBookingRequired;

    /**
     * Holds date and time together. It is joined from separate date and time attributes on input
     * and split back into date-only and time-only attributes on output.
     */
    private Date startDate;
    private Date finishDate;

    /**
     * Holds one of the REPEAT_ codes. getSearchParameters writes no frequency attribute for any
     * other value, while setValuesFromListingValues turns any text it does not recognise into
     * REPEAT_MONTHLY.
     */
    private int repeatFrequency;
    private int repeatOccurenceCount;
    /**
     * Used only when endFrequencyType is END_TYPE_END_AFTER, and then written under two guids.
     */
    private int endOccurenceCount;
    /**
     * END_TYPE_END_AFTER is written as "Option 1". Every other value is treated as end-on-date and
     * written as "Option 2".
     */
    private int endFrequencyType;
    private int monthlyRepeatByType;
    /**
     * Used only for the end-on-date case; when it is null, no end-date attributes are written.
     */
    private Date endFrequencyDate;
    /**
     * May be null. Days are joined with commas on output and split on commas on input, so a day
     * value that contains a comma does not come back unchanged.
     */
    private List<String> weeklyRepeatDaysArray;

    /**
     * Attribute keys read from the field JSON, each pairing one piece of this item's state with a
     * listing attribute.
     */
    private String startDateGuid;
    private String startTimeGuid;
    private String endDateGuid;
    private String endTimeGuid;

    private String requiresBookingGuid;
    private String isRecurringGuid;
    private String repeatFrequencyGuid;
    private String numberRepeatsGuid;
    private String startOnDateGuid;
    private String monthlyRepeatedByGuid;
    private String weeklySelectedDateGuid;
    private String repeatUntilDateGuid;

    private String endsTypeGuid;
    /**
     * Carries either the occurrence count or the end date, in the recurrence end-date format,
     * depending on the end type.
     */
    private String endsValueGuid;
    private String endsNumOccurencesGuid;

    /**
     * Codes stored in repeatFrequency; they also travel through the parcel as plain ints.
     */
    public static final int REPEAT_DAILY = 0;
    public static final int REPEAT_WEEKLY = 1;
    public static final int REPEAT_MONTHLY = 2;

    public static final int MONTH_REPEAT_ON_DAY_OF_WEEK = 0;
    public static final int MONTH_REPEAT_ON_DAY_OF_MONTH = 1;
    public static final int END_TYPE_END_AFTER = 0;
    public static final int END_TYPE_END_ON = 1;

    /**
     * Defaults are set before any guid is read, so they hold even when the JSON is incomplete.
     * getString throws on the first missing key; the exception is printed and caught, which leaves
     * that guid and every guid after it null.
     */
    public RecurringEventSchemaItem(JSONObject aField) {
        super(aField);

        try {
            repeatFrequency = REPEAT_DAILY;
            repeatOccurenceCount = 1;
            endOccurenceCount = 1;
            endFrequencyType = END_TYPE_END_AFTER;
            monthlyRepeatByType = MONTH_REPEAT_ON_DAY_OF_WEEK;

            startDateGuid = aField.getString("startDateGuid");
            startTimeGuid = aField.getString("startTimeGuid");
            endDateGuid = aField.getString("endDateGuid");
            endTimeGuid = aField.getString("endTimeGuid");
            requiresBookingGuid = aField.getString("requiresBookingGuid");
            isRecurringGuid = aField.getString("isRecurringGuid");
            repeatFrequencyGuid = aField.getString("repeatFrequencyGuid");
            numberRepeatsGuid = aField.getString("numberRepeatsGuid");
            startOnDateGuid = aField.getString("startOnDateGuid");
            monthlyRepeatedByGuid = aField.getString("monthlyRepeatedByGuid");
            weeklySelectedDateGuid = aField.getString("weeklySelectedDateGuid");
            repeatUntilDateGuid = aField.getString("repeatUntilDateGuid");

            endsTypeGuid = aField.getString("endsTypeGuid");
            endsValueGuid = aField.getString("endsValueGuid");
            endsNumOccurencesGuid = aField.getString("endsNumOccurencesGuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns a message only when both dates are set and start is later than finish; otherwise it
     * returns an empty string. Equal dates pass because compareTo returns 0, and a missing date is
     * not reported.
     */
    public String validateData() {

        if ((startDate != null && finishDate != null) && (startDate.compareTo(finishDate) > 0)) {
            return "Start date must be before the end date";
        }

        return "";
    }

    @Override
    String getDisplayString() {
        // Text is produced only when both dates are set; each date is formatted with
        // ACConstants.DOB_DISPLAY_FORMAT.
        if (startDate != null && finishDate != null) {
            return "Start: " + ACConstants.DOB_DISPLAY_FORMAT.format(startDate) +
                    " Finish: " + ACConstants.DOB_DISPLAY_FORMAT.format(finishDate);
        }
        return "";
    }

    @Override
    List<Attribute> getSearchParameters() {
        List<Attribute> params = new ArrayList<Attribute>();

        // One Date feeds two attributes: its date part under startDateGuid and its time part under
        // startTimeGuid.
        if (startDate != null) {
            params.add(new Attribute(startDateGuid, ACConstants.ATTRIBUTE_RAW_OUT_DATEONLY_FORMAT.format(startDate)));
            params.add(new Attribute(startTimeGuid, ACConstants.ATTRIBUTE_RAW_OUT_TIMEONLY_FORMAT.format(startDate)));
        }

        if (finishDate != null) {
            params.add(new Attribute(endDateGuid, ACConstants.ATTRIBUTE_RAW_OUT_DATEONLY_FORMAT.format(finishDate)));
            params.add(new Attribute(endTimeGuid, ACConstants.ATTRIBUTE_RAW_OUT_TIMEONLY_FORMAT.format(finishDate)));
        }

        // The booking flag is always written as the literal text "true" or "false".
        if (isBookingRequired) {
            params.add(new Attribute(requiresBookingGuid, "true"));
        } else {
            params.add(new Attribute(requiresBookingGuid, "false"));
        }

        if (isRecurringEvent) {
            params.add(new Attribute(isRecurringGuid, "true"));

            // For recurring events, the start date is written a second time under startOnDateGuid.
            if (startDate != null) {
                params.add(new Attribute(startOnDateGuid, ACConstants.ATTRIBUTE_RAW_OUT_DATEONLY_FORMAT.format(startDate)));
            }
            params.add(new Attribute(numberRepeatsGuid, Integer.toString(repeatOccurenceCount)));

            if (repeatFrequency == REPEAT_DAILY) {
                params.add(new Attribute(repeatFrequencyGuid, "Daily"));
            } else if (repeatFrequency == REPEAT_WEEKLY) {
                params.add(new Attribute(repeatFrequencyGuid, "Weekly"));
                // For example, days ["Mon","Wed"] become "Mon,Wed". A null or empty list writes no
                // weekly-days attribute.
                if (weeklyRepeatDaysArray != null && weeklyRepeatDaysArray.size() > 0) {
                    String display = "";

                    for (String eachDay : weeklyRepeatDaysArray) {
                        if (display.length() > 0) {
                            display = display + "," + eachDay;
                        } else {
                            display = eachDay;
                        }
                    }
                    params.add(new Attribute(weeklySelectedDateGuid, display));
                }
            } else if (repeatFrequency == REPEAT_MONTHLY) {
                params.add(new Attribute(repeatFrequencyGuid, "Monthly"));

                // Any monthlyRepeatByType other than MONTH_REPEAT_ON_DAY_OF_MONTH is written as
                // "day of the week".
                if (monthlyRepeatByType == MONTH_REPEAT_ON_DAY_OF_MONTH) {
                    params.add(new Attribute(monthlyRepeatedByGuid, "day of the month"));
                } else {
                    params.add(new Attribute(monthlyRepeatedByGuid, "day of the week"));
                }
            }

            // In the count case, the same number goes under two guids: endOccurenceCount 5 writes
            // "5" to both endsValueGuid and endsNumOccurencesGuid. In the date case with a null
            // date, only the type "Option 2" is written.
            if (endFrequencyType == END_TYPE_END_AFTER) {
                params.add(new Attribute(endsTypeGuid, "Option 1"));
                params.add(new Attribute(endsValueGuid, Integer.toString(endOccurenceCount)));
                params.add(new Attribute(endsNumOccurencesGuid, Integer.toString(endOccurenceCount)));
            } else {
                params.add(new Attribute(endsTypeGuid, "Option 2"));
                if (endFrequencyDate != null) {
                    // The end date is written twice, in two formats: the recurrence end-date
                    // format under endsValueGuid and the date-only format under
                    // repeatUntilDateGuid.
                    params.add(new Attribute(endsValueGuid, ACConstants.ATTRIBUTE_RECUR_EVENT_END_DATE_FORMAT.format(endFrequencyDate)));
                    params.add(new Attribute(repeatUntilDateGuid, ACConstants.ATTRIBUTE_RAW_OUT_DATEONLY_FORMAT.format(endFrequencyDate)));
                }
            }
        } else {
            Attribute param = new Attribute(isRecurringGuid, "false");
            params.add(param);
        }

        if (params.size() <= 0) {
            params = null;
        }

        return params;
    }

    @Override
    public void clearValues() {
        isRecurringEvent = false;
        isBookingRequired = false;

        startDate = null;
        finishDate = null;

        repeatFrequency = REPEAT_DAILY;
        repeatOccurenceCount = 1;
        endOccurenceCount = 1;
        endFrequencyType = END_TYPE_END_AFTER;
        monthlyRepeatByType = MONTH_REPEAT_ON_DAY_OF_WEEK;
        endFrequencyDate = null;
        if (weeklyRepeatDaysArray != null) {
            weeklyRepeatDaysArray.clear();
        }

    }

    @Override
    void setValuesFromListingValues(HashMap<String, Attribute> listingAttributeMap) {
        // Both the date and the time must be present. They are joined with a space and parsed with
        // the raw-in date-time format. On a parse failure the error is logged and startDate keeps
        // its previous value.
        if (listingAttributeMap.containsKey(startDateGuid) && listingAttributeMap.containsKey(startTimeGuid)) {
            Attribute attr = listingAttributeMap.get(startDateGuid);
            Attribute timeAttr = listingAttributeMap.get(startTimeGuid);

            // Get Value Start Date
            try {
                startDate = ACConstants.ATTRIBUTE_RAW_IN_DATETIME_FORMAT.parse(attr.getRawValue() + " " + timeAttr.getRawValue());
            } catch (ParseException pe) {
                Log.e("DateSchemaItem", pe.getMessage(), pe);
            }
        } else {
            startDate = null;
        }

        // Same join-and-parse as the start date; a parse failure leaves finishDate unchanged.
        if (listingAttributeMap.containsKey(endDateGuid) && listingAttributeMap.containsKey(endTimeGuid)) {
            Attribute attr = listingAttributeMap.get(endDateGuid);
            Attribute timeAttr = listingAttributeMap.get(endTimeGuid);

            // Get Value Finish Date
            try {
                finishDate = ACConstants.ATTRIBUTE_RAW_IN_DATETIME_FORMAT.parse(attr.getRawValue() + " " + timeAttr.getRawValue());
            } catch (ParseException pe) {
                Log.e("DateSchemaItem", pe.getMessage(), pe);
            }
        } else {
            finishDate = null;
        }

        if (listingAttributeMap.containsKey(requiresBookingGuid)) {
            Attribute attr = listingAttributeMap.get(requiresBookingGuid);
            // "yes" or "true", in any letter case, means true; any other text means false.
            if (attr.getRawValue().equalsIgnoreCase("yes") || attr.getRawValue().equalsIgnoreCase("true")) {
                isBookingRequired = true;
            } else {
                isBookingRequired = false;
            }
        } else {
            isBookingRequired = false;
        }

        if (listingAttributeMap.containsKey(isRecurringGuid)) {
            Attribute attr = listingAttributeMap.get(isRecurringGuid);
            if (attr.getRawValue().equalsIgnoreCase("yes") || attr.getRawValue().equalsIgnoreCase("true")) {
                isRecurringEvent = true;
            } else {
                isRecurringEvent = false;
            }
        } else {
            isRecurringEvent = false;
        }

        // Num Repeats
        if (listingAttributeMap.containsKey(numberRepeatsGuid)) {
            Attribute attr = listingAttributeMap.get(numberRepeatsGuid);
            // Integer.parseInt throws NumberFormatException on text that is not a number; it is
            // not caught here, so it reaches the caller.
            repeatOccurenceCount = Integer.parseInt(attr.getRawValue());
        } else {
            repeatOccurenceCount = 1;
        }

        // Repeat Frequency
        if (listingAttributeMap.containsKey(repeatFrequencyGuid)) {
            Attribute attr = listingAttributeMap.get(repeatFrequencyGuid);
            // Matching ignores case. Any text other than Daily or Weekly, including empty text,
            // selects monthly.
            if (attr.getRawValue().equalsIgnoreCase("Daily")) {
                repeatFrequency = REPEAT_DAILY;
            } else if (attr.getRawValue().equalsIgnoreCase("Weekly")) {
                repeatFrequency = REPEAT_WEEKLY;

                if (listingAttributeMap.containsKey(weeklySelectedDateGuid)) {
                    Attribute dayRepeatAttr = listingAttributeMap.get(weeklySelectedDateGuid);
                    // Splitting does not trim, so "Mon, Wed" yields "Mon" and " Wed". Empty text
                    // yields a single empty day, and a new list always replaces the old one.
                    List<String> daysArr = Arrays.asList(dayRepeatAttr.getRawValue().split(","));
                    weeklyRepeatDaysArray = new ArrayList<String>();

                    for (String eachDay : daysArr) {
                        weeklyRepeatDaysArray.add(eachDay);
                    }
                }
            } else {
                repeatFrequency = REPEAT_MONTHLY;

                // When the monthly-by key is absent, the previous monthlyRepeatByType stays.
                if (listingAttributeMap.containsKey(monthlyRepeatedByGuid)) {
                    Attribute monthRepeatAttr = listingAttributeMap.get(monthlyRepeatedByGuid);
                    if (monthRepeatAttr.getRawValue().equalsIgnoreCase("day of the month")) {
                        monthlyRepeatByType = MONTH_REPEAT_ON_DAY_OF_MONTH;
                    } else {
                        monthlyRepeatByType = MONTH_REPEAT_ON_DAY_OF_WEEK;
                    }
                }
            }
        }

        // Frequency End
        if (listingAttributeMap.containsKey(endsTypeGuid)) {
            Attribute endFreqAttr = listingAttributeMap.get(endsTypeGuid);
            // "Option 1", in any letter case, means end after a count; any other text means end on
            // a date.
            if (endFreqAttr.getRawValue().equalsIgnoreCase("Option 1")) {
                endFrequencyType = END_TYPE_END_AFTER;

                if (listingAttributeMap.containsKey(endsNumOccurencesGuid)) {
                    Attribute attr = listingAttributeMap.get(endsNumOccurencesGuid);
                    // An unparseable count throws NumberFormatException out of this method.
                    endOccurenceCount = Integer.parseInt(attr.getRawValue());
                } else {
                    endOccurenceCount = 1;
                }
            } else {
                endFrequencyType = END_TYPE_END_ON;

                if (listingAttributeMap.containsKey(repeatUntilDateGuid)) {
                    Attribute attr = listingAttributeMap.get(repeatUntilDateGuid);

                    try {
                        // The end date is read from repeatUntilDateGuid with the date-only input
                        // format, not from endsValueGuid. A parse failure keeps the previous
                        // endFrequencyDate.
                        endFrequencyDate = ACConstants.ATTRIBUTE_RAW_IN_DATEONLY_FORMAT.parse(attr.getRawValue());
                    } catch (ParseException pe) {
                        Log.e("DateSchemaItem", pe.getMessage(), pe);
                    }
                } else {
                    endFrequencyDate = null;
                }
            }
        }
    }

    public boolean isRecurringEvent() {
        return isRecurringEvent;
    }

    public void setRecurringEvent(boolean isRecurringEvent) {
        this.isRecurringEvent = isRecurringEvent;
    }

    public boolean isBookingRequired() {
        return isBookingRequired;
    }

    public void setBookingRequired(boolean isBookingRequired) {
        this.isBookingRequired = isBookingRequired;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public int getRepeatOccurenceCount() {
        return repeatOccurenceCount;
    }

    public void setRepeatOccurenceCount(int repeatOccurenceCount) {
        this.repeatOccurenceCount = repeatOccurenceCount;
    }

    public int getEndOccurenceCount() {
        return endOccurenceCount;
    }

    public void setEndOccurenceCount(int endOccurenceCount) {
        this.endOccurenceCount = endOccurenceCount;
    }

    public int getEndFrequencyType() {
        return endFrequencyType;
    }

    public void setEndFrequencyType(int endFrequencyType) {
        this.endFrequencyType = endFrequencyType;
    }

    public int getMonthlyRepeatByType() {
        return monthlyRepeatByType;
    }

    public void setMonthlyRepeatByType(int monthlyRepeatByType) {
        this.monthlyRepeatByType = monthlyRepeatByType;
    }

    public Date getEndFrequencyDate() {
        return endFrequencyDate;
    }

    public void setEndFrequencyDate(Date endFrequencyDate) {
        this.endFrequencyDate = endFrequencyDate;
    }

    /**
     * Returns the internal list itself, so a caller's changes to it change this item.
     */
    public List<String> getWeeklyRepeatDaysArray() {
        return weeklyRepeatDaysArray;
    }

    public void setWeeklyRepeatDaysArray(List<String> weeklyRepeatDaysArray) {
        this.weeklyRepeatDaysArray = weeklyRepeatDaysArray;
    }

    public int getRepeatFrequency() {
        return repeatFrequency;
    }

    public void setRepeatFrequency(int repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    /**
     * Must read in exactly the order writeToParcel writes, and after super(in) has consumed the
     * SchemaItem fields; -1 in a date slot stands for null.
     */
    protected RecurringEventSchemaItem(Parcel in) {
        super(in);
        isRecurringEvent = in.readByte() != 0;
        isBookingRequired = in.readByte() != 0;

        long tmpStartDate = in.readLong();
        startDate = tmpStartDate != -1 ? new Date(tmpStartDate) : null;

        long tmpFinishDate = in.readLong();
        finishDate = tmpFinishDate != -1 ? new Date(tmpFinishDate) : null;

        repeatFrequency = in.readInt();
        repeatOccurenceCount = in.readInt();
        endOccurenceCount = in.readInt();
        endFrequencyType = in.readInt();
        monthlyRepeatByType = in.readInt();

        long tmpEndFrequencyDate = in.readLong();
        endFrequencyDate = tmpEndFrequencyDate != -1 ? new Date(tmpEndFrequencyDate) : null;
        // A marker byte decides whether a list follows, so a null list comes back as null rather
        // than as an empty list.
        if (in.readByte() == 0x01) {
            weeklyRepeatDaysArray = new ArrayList<String>();
            in.readList(weeklyRepeatDaysArray, String.class.getClassLoader());
        } else {
            weeklyRepeatDaysArray = null;
        }

        // The guids come last, in the same order writeToParcel writes them.
        startDateGuid = in.readString();
        startTimeGuid = in.readString();
        endDateGuid = in.readString();
        endTimeGuid = in.readString();

        requiresBookingGuid = in.readString();
        isRecurringGuid = in.readString();
        repeatFrequencyGuid = in.readString();
        numberRepeatsGuid = in.readString();
        startOnDateGuid = in.readString();
        monthlyRepeatedByGuid = in.readString();
        weeklySelectedDateGuid = in.readString();
        repeatUntilDateGuid = in.readString();

        endsTypeGuid = in.readString();
        endsValueGuid = in.readString();
        endsNumOccurencesGuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first because the Parcel constructor calls super(in) before reading
        // anything else.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isRecurringEvent ? 0x01 : 0x00));
        dest.writeByte((byte) (isBookingRequired ? 0x01 : 0x00));

        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(finishDate != null ? finishDate.getTime() : -1);

        dest.writeInt(repeatFrequency);
        dest.writeInt(repeatOccurenceCount);
        dest.writeInt(endOccurenceCount);
        dest.writeInt(endFrequencyType);
        dest.writeInt(monthlyRepeatByType);

        dest.writeLong(endFrequencyDate != null ? endFrequencyDate.getTime() : -1);
        // A null list writes only the 0 marker; the reader then skips readList.
        if (weeklyRepeatDaysArray == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(weeklyRepeatDaysArray);
        }

        dest.writeString(startDateGuid);
        dest.writeString(startTimeGuid);
        dest.writeString(endDateGuid);
        dest.writeString(endTimeGuid);

        dest.writeString(requiresBookingGuid);
        dest.writeString(isRecurringGuid);
        dest.writeString(repeatFrequencyGuid);
        dest.writeString(numberRepeatsGuid);
        dest.writeString(startOnDateGuid);
        dest.writeString(monthlyRepeatedByGuid);
        dest.writeString(weeklySelectedDateGuid);
        dest.writeString(repeatUntilDateGuid);

        dest.writeString(endsTypeGuid);
        dest.writeString(endsValueGuid);
        dest.writeString(endsNumOccurencesGuid);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RecurringEventSchemaItem> CREATOR = new Parcelable.Creator<RecurringEventSchemaItem>() {
        @Override
        public RecurringEventSchemaItem createFromParcel(Parcel in) {
            return new RecurringEventSchemaItem(in);
        }

        @Override
        public RecurringEventSchemaItem[] newArray(int size) {
            return new RecurringEventSchemaItem[size];
        }
    };
}
