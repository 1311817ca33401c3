/*
 * A dialog fragment for editing a recurring-event schema item passed in its arguments: start and
 * finish date-times, whether and how often the event repeats, which weekdays or monthly mode it
 * uses, how the repetition ends, and whether booking is required. onCreateView binds each widget
 * to the schema and installs listeners that write every user change straight back into that same
 * schema object, then show or hide the dependent sections. Date fields chain a date picker into a
 * time picker through small anonymous listeners that capture which schema date they edit. Submit
 * validates the dates, stores the typed end count, posts a completion event on the default
 * EventBus and closes the dialog.
 */
package au.com.solrevo.framework.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.PlaceAdValueSelected;
import au.com.solrevo.framework.model.schema.RecurringEventSchemaItem;
import au.com.solrevo.framework.util.MultiSpinner;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlaceAdRecurringEventFragment extends BaseDialogFragment
        implements View.OnClickListener, ACConstants {
    /**
     * Bundle key under which newInstance stores the schema and onCreateView reads it back, so the
     * fragment must be built through newInstance or getArguments() is null there.
     */
    public static final String EXTRA_EVENT_SCHEMA = "recurringEventSchema";
    /**
     * Selectors passed as dateVersion to configureDateView to say which schema date (start, finish
     * or repeat end) a date field and its pickers read and write.
     */
    public static final int START_TIME = 0;
    public static final int END_TIME = 1;
    public static final int END_REPEAT_DATE = 2;
    private RadioGroup repeatRadioGroup;
    private RadioGroup endsTypeRadioGroup;
    private RadioGroup monthRepeatByRadioGroup;
    private CheckedTextView repeatEvent;
    private CheckedTextView bookingRequired;
    private View mainRepeatContainer;
    private View repeatEndDateContainer;
    private View repeatOccurencesContainer;
    private TextView occurenceCount;
    private Spinner repeatOccurencesSpinner;
    /**
     * The single schema instance every listener mutates; the caller's event receives no copy of
     * the values, only a signal, so edits live here.
     */
    private RecurringEventSchemaItem eventSchema;
    private Button submit;

    /**
     * Wraps the schema as a Parcelable argument so it is restored with the fragment; onCreateView
     * unpacks it before any widget is bound.
     */
    public static PlaceAdRecurringEventFragment newInstance(final RecurringEventSchemaItem rec) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_EVENT_SCHEMA, rec);

        PlaceAdRecurringEventFragment fragment = new PlaceAdRecurringEventFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Must come first, because every widget set-up below reads from or writes to eventSchema.
        eventSchema = getArguments().getParcelable(EXTRA_EVENT_SCHEMA);

        View view = inflater.inflate(R.layout.fragment_recurring_event, null);

        submit = (Button)view.findViewById(R.id.submit);
        submit.setOnClickListener(this);

        // Both containers are looked up before endTypeDidChange runs further down, which would
        // fail on null references if this order changed.
        repeatEndDateContainer = view.findViewById(R.id.repeat_end_date_container);
        repeatOccurencesContainer = view.findViewById(R.id.occurences_container);
        occurenceCount = (TextView)repeatOccurencesContainer.findViewById(R.id.end_after);
        occurenceCount.setText(Integer.toString(eventSchema.getEndOccurenceCount()));

        setupDayMultiSelect(view);

        // repeat frequency: 0 = daily, 1 = weekly, 2 = monthly
        repeatRadioGroup = (RadioGroup)view.findViewById(R.id.repeat_radio_group);
        // Each radio group is given its initial check before its listener is attached, so
        // restoring the saved state does not fire the listener and write the same value back or
        // refresh views early. A frequency outside 0 to 2 leaves no button checked.
        if (eventSchema.getRepeatFrequency() == 0) {
            repeatRadioGroup.check(R.id.daily_radio);
        } else if (eventSchema.getRepeatFrequency() == 1) {
            repeatRadioGroup.check(R.id.weekly_radio);
        } else if (eventSchema.getRepeatFrequency() == 2) {
            repeatRadioGroup.check(R.id.monthly_radio);
        }

        repeatRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.daily_radio) {
                    eventSchema.setRepeatFrequency(0);
                } else if (checkedId == R.id.weekly_radio) {
                    eventSchema.setRepeatFrequency(1);
                } else if (checkedId == R.id.monthly_radio) {
                    eventSchema.setRepeatFrequency(2);
                }
                // Switching frequency changes both the occurrence choices in the spinner and which
                // of the weekday or month-by sections is shown.
                repeatTypeDidChange();
            }
        });


        // end type: 0 = ends after a number of occurences, 1 = ends on a date
        endsTypeRadioGroup = (RadioGroup)view.findViewById(R.id.end_type_radio_group);
        if (eventSchema.getEndFrequencyType() == 0) {
            endsTypeRadioGroup.check(R.id.ends_after_radio);
        } else if (eventSchema.getEndFrequencyType() == 1) {
            endsTypeRadioGroup.check(R.id.ends_on_radio);
        }
        endTypeDidChange();

        endsTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.ends_after_radio) {
                    eventSchema.setEndFrequencyType(0);
                } else if (checkedId == R.id.ends_on_radio) {
                    eventSchema.setEndFrequencyType(1);
                }
                endTypeDidChange();
            }
        });

        // monthly repeat by: 0 = day of week, 1 = day of month
        monthRepeatByRadioGroup = (RadioGroup)view.findViewById(R.id.month_repeat_by_radio_group);
        if (eventSchema.getMonthlyRepeatByType() == 0) {
            monthRepeatByRadioGroup.check(R.id.day_of_week_radio);
        } else if (eventSchema.getMonthlyRepeatByType() == 1) {
            monthRepeatByRadioGroup.check(R.id.day_of_month_radio);
        }
        endTypeDidChange();

        monthRepeatByRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.day_of_week_radio) {
                    eventSchema.setMonthlyRepeatByType(0);
                } else if (checkedId == R.id.day_of_month_radio) {
                    eventSchema.setMonthlyRepeatByType(1);
                }
            }
        });

        // The spinner and main container are assigned before repeatTypeDidChange is first called
        // below, since that method uses both.
        repeatOccurencesSpinner = (Spinner)view.findViewById(R.id.repeat_occurences_spinner);

        mainRepeatContainer = view.findViewById(R.id.main_container);

        if (eventSchema.isRecurringEvent()) {
            mainRepeatContainer.setVisibility(View.VISIBLE);
        } else {
            mainRepeatContainer.setVisibility(View.GONE);
        }

        // Start and finish show a time picker after the date and are marked mandatory with a red
        // asterisk; the repeat end date is date only.
        configureDateView(view.findViewById(R.id.start_date_container), true, true, "Start date",
                "select event start date", START_TIME);

        configureDateView(view.findViewById(R.id.end_date_container), true, true, "End date",
                "select event end date", END_TIME);

        configureDateView(view.findViewById(R.id.repeat_end_date_container), false, true, "Ends on",
                "select repeat end date", END_REPEAT_DATE);

        // Called once here, after the views it needs exist, to fill the spinner and show the
        // section matching the saved frequency.
        repeatTypeDidChange();

        repeatEvent = (CheckedTextView)view.findViewById(R.id.recurring_event_tick);
        repeatEvent.setChecked(eventSchema.isRecurringEvent());
        // CheckedTextView does not toggle itself on click, so the handler flips the check, the
        // schema flag and the container visibility together, then refreshes the dependent
        // sections.
        repeatEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (repeatEvent.isChecked()) {
                    repeatEvent.setChecked(false);
                    eventSchema.setRecurringEvent(false);
                    mainRepeatContainer.setVisibility(View.GONE);
                } else {
                    repeatEvent.setChecked(true);
                    eventSchema.setRecurringEvent(true);
                    mainRepeatContainer.setVisibility(View.VISIBLE);
                }
                repeatTypeDidChange();
                endTypeDidChange();
            }
        });

        bookingRequired = (CheckedTextView)view.findViewById(R.id.booking_required);
        bookingRequired.setChecked(eventSchema.isBookingRequired());
        // Toggled by hand for the same reason as repeatEvent; only the schema flag and the tick
        // change, no other view depends on it.
        bookingRequired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (bookingRequired.isChecked()) {
                    bookingRequired.setChecked(false);
                    eventSchema.setBookingRequired(false);
                } else {
                    bookingRequired.setChecked(true);
                    eventSchema.setBookingRequired(true);
                }
            }
        });

        // getDialog() is null when the fragment is embedded rather than shown as a dialog; when
        // present, the title bar is removed before the view is attached.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    /**
     * Rebuilds the occurrence spinner first, then shows the weekday picker only for weekly (1) and
     * the month-by choice only for monthly (2); daily (0) hides both, and other values leave
     * visibility as it was.
     */
    private void repeatTypeDidChange() {
        updateOccurencesSpinner();

        View weekDaysView = mainRepeatContainer.findViewById(R.id.repeat_week_days_container);
        View monthByView = mainRepeatContainer.findViewById(R.id.repeat_month_by_container);

        if (eventSchema.getRepeatFrequency() == 0) {
            weekDaysView.setVisibility(View.GONE);
            monthByView.setVisibility(View.GONE);
        } else if (eventSchema.getRepeatFrequency() == 1) {
            weekDaysView.setVisibility(View.VISIBLE);
            monthByView.setVisibility(View.GONE);
        } else if (eventSchema.getRepeatFrequency() == 2) {
            weekDaysView.setVisibility(View.GONE);
            monthByView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows exactly one of the two end sections: 0 shows the occurrence count, 1 shows the end
     * date; any other value changes nothing.
     */
    private void endTypeDidChange() {
        if (eventSchema.getEndFrequencyType() == 0) {
            repeatOccurencesContainer.setVisibility(View.VISIBLE);
            repeatEndDateContainer.setVisibility(View.GONE);
        } else if (eventSchema.getEndFrequencyType() == 1) {
            repeatEndDateContainer.setVisibility(View.VISIBLE);
            repeatOccurencesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one date row: a title with an optional red asterisk, a hint, the current value if set,
     * and a click handler that opens a date picker whose result is stored in the schema date
     * selected by dateVersion.
     */
    private void  configureDateView(final View containerView, final boolean showTime, final boolean isMandatory,
                                    final String titleStr, final String prompt, final int dateVersion) {

        TextView title = (TextView)containerView.findViewById(R.id.title_date);
        TextView input = (TextView)containerView.findViewById(R.id.input_date);

        title.setText(getTitleSpannable(titleStr, isMandatory));
        input.setHint(prompt);

        // An unknown dateVersion leaves theDate null, so the field shows only its hint and the
        // pickers open on today.
        Date theDate = null;
        if (dateVersion == START_TIME) {
            theDate = eventSchema.getStartDate();
        } else if (dateVersion == END_TIME) {
            theDate = eventSchema.getFinishDate();
        } else if (dateVersion == END_REPEAT_DATE) {
            theDate = eventSchema.getEndFrequencyDate();
        }

        if (theDate != null) {
            input.setText(ATTRIBUTE_RAW_IN_DATETIME_FORMAT.format(theDate));
        }

        TimePickerDialog.OnTimeSetListener onTimeSetListener = null;
        if (showTime) {
            if (theDate != null) {
                input.setText(ATTRIBUTE_RAW_IN_DATETIME_FORMAT.format(theDate));
            }

            // Built only when showTime is set; its dateType and input come from init, since an
            // anonymous class has no constructor to take them.
            onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                int year = -1;
                int month = -1;
                int day = -1;
                int dateType = -1;
                TextView input;

                @Override
                public void onTimeSet(final RadialPickerLayout view, final int hourOfDay,
                                      final int minute) {
                    // Starts from the date the date picker has just stored, so only the clock part
                    // changes; with no stored date, today is used. Example: stored 5 March, picked
                    // 14:30, result 5 March 14:30:00.
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    Date theDate = null;
                    if (dateType == START_TIME) {
                        theDate = eventSchema.getStartDate();
                    } else if (dateType == END_TIME) {
                        theDate = eventSchema.getFinishDate();
                    } else if (dateType == END_REPEAT_DATE) {
                        theDate = eventSchema.getEndFrequencyDate();
                    }

                    if (theDate != null) {
                        cal.setTime(theDate);
                    }
                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    cal.set(Calendar.MINUTE, minute);
                    cal.set(Calendar.SECOND, 0);
                    theDate = cal.getTime();
                    if (dateType == START_TIME) {
                        eventSchema.setStartDate(theDate);
                    } else if (dateType == END_TIME) {
                        eventSchema.setFinishDate(theDate);
                    } else if (dateType == END_REPEAT_DATE) {
                        eventSchema.setEndFrequencyDate(theDate);
                    }
                    // Overwrites the date-only text left by onDateSet with the full date-time.
                    input.setText(ATTRIBUTE_RAW_IN_DATETIME_FORMAT.format(cal.getTime()));
                }

                public TimePickerDialog.OnTimeSetListener init(final Date theDate, final TextView input,
                                              final int dateType) {
                    this.dateType = dateType;
                    this.input = input;
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    if (theDate != null) {
                        cal.setTime(theDate);
                    }
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH);

                    return this;
                }
            }.init(theDate, input, dateVersion);
        }

        // Receives the picked day and, when a time listener was passed in, chains straight into
        // the time picker so the user sets the clock next.
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            int dateType = -1;
            TimePickerDialog.OnTimeSetListener onTimeSetListener;
            TextView input;

            @Override
            public void onDateSet(final DatePickerDialog datePickerDialog, final int year,
                                  final int month, final int day) {
                // Calendar.set(year, month, day) keeps the current hour, minute and second of now,
                // and month is zero-based as the picker reports it; the time picker below opens on
                // that current time.
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.set(year, month, day);
                Date theDate = cal.getTime();
                if (dateType == START_TIME) {
                    Log.d("start xxxx", year + " " + month + " " + day);
                    eventSchema.setStartDate(theDate);
                } else if (dateType == END_TIME) {
                    Log.d("finish xxxx", year + " " + month + " " + day);
                    eventSchema.setFinishDate(theDate);
                } else if (dateType == END_REPEAT_DATE) {
                    Log.d("end xxxx", year + " " + month + " " + day);
                    eventSchema.setEndFrequencyDate(theDate);
                }
                // continue with the time picker when this date also carries a time
                if (onTimeSetListener != null) {
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            onTimeSetListener, cal.get(Calendar.HOUR_OF_DAY),
                            cal.get(Calendar.MINUTE), false, false);
                    timePickerDialog.show(getFragmentManager(), "timepicker");
                }
                // Written after the time picker is shown; for date-and-time fields onTimeSet later
                // replaces this text with the date-time format.
                input.setText(ATTRIBUTE_RAW_IN_DATEONLY_FORMAT.format(cal.getTime()));
            }

            public DatePickerDialog.OnDateSetListener init(final Date theDate, final TextView input,
                                                           final TimePickerDialog.OnTimeSetListener onTimeSetListener,
                                                           final int dateType) {
                this.dateType = dateType;
                this.input = input;
                this.onTimeSetListener = onTimeSetListener;
                return this;
            }
        }.init(theDate, input, onTimeSetListener, dateVersion);

        // The initial date is captured once through init, and the picker opens on that date or on
        // today when it is null.
        input.setOnClickListener(new View.OnClickListener() {
            int year = -1;
            int month = -1;
            int day = -1;
            DatePickerDialog.OnDateSetListener onDateSetListener;
            Date theDate;

            @Override
            public void onClick(final View v) {
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                if (theDate != null) {
                    cal.setTime(theDate);
                }
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        onDateSetListener, year, month, day, false);
                datePickerDialog.show(getFragmentManager(), "datepicker");
            }

            public View.OnClickListener init(final Date theDate,
                                        final DatePickerDialog.OnDateSetListener onDateSetListener) {
                this.onDateSetListener = onDateSetListener;
                this.theDate = theDate;
                return this;
            }
        }.init(theDate, onDateSetListener));
    }

    /**
     * Configures the weekday multi-select from the repeat_on_days resource and writes the chosen
     * day names back into the schema as a list.
     */
    private void setupDayMultiSelect(final View rootView) {
        View v = rootView.findViewById(R.id.repeat_week_days_container);

        TextView title = (TextView)v.findViewById(R.id.title_multi);
        title.setText("Repeat on:");

        MultiSpinner input = (MultiSpinner)v.findViewById(R.id.input_multi);

        String[] daysOfWeek = getResources().getStringArray(R.array.repeat_on_days);
        final List<String> values = Arrays.asList(daysOfWeek);

        // comma-separated list of the currently selected days
        String selectedValues = null;
        if (eventSchema.getWeeklyRepeatDaysArray() != null) {
            for (String ddv: eventSchema.getWeeklyRepeatDaysArray()) {
                if (selectedValues == null) {
                    selectedValues = new String();
                } else {
                    selectedValues += ",";
                }
                selectedValues += ddv;
            }
        }

        input.setItems(values, values, selectedValues, "select days to repeat",
                new MultiSpinner.MultiSpinnerListener() {
                    List<String> values;

                    @Override
                    public void onItemsSelected(final boolean[] selected) {
                        ArrayList<String> ddvs = new ArrayList<String>();
                        // Index i in selected is matched to the same index in values, so the flags
                        // must follow the order of the resource array. Example: flags
                        // false,true,true pick the second and third names.
                        for (int i = 0; i < selected.length; i++) {
                            if (selected[i]) {
                                ddvs.add(values.get(i));
                            }
                        }
                        eventSchema.setWeeklyRepeatDaysArray(ddvs);
                    }

                    public MultiSpinner.MultiSpinnerListener init(
                            final List<String> values) {
                        this.values = values;
                        return this;
                    }
                }.init(values));
    }

    /**
     * Picks the occurrence list by frequency (daily, weekly, or monthly for any other value),
     * replaces the adapter, restores the saved count, and stores the new count on each selection.
     */
    private void updateOccurencesSpinner() {
        String[] occurenceArray;

        if (eventSchema.getRepeatFrequency() == 0) {
            occurenceArray = getResources().getStringArray(R.array.frequency_daily);
        } else if (eventSchema.getRepeatFrequency() == 1) {
            occurenceArray = getResources().getStringArray(R.array.frequency_weekly);
        } else {
            occurenceArray = getResources().getStringArray(R.array.frequency_monthly);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.simple_spinner_item,
                Arrays.asList(occurenceArray));
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        repeatOccurencesSpinner.setAdapter(dataAdapter);
        // The stored count is 1-based while spinner positions are 0-based: a count of 3 selects
        // position 2. A count of 0 or one longer than the list sets no selection.
        if (eventSchema.getRepeatOccurenceCount() > 0 &&
                eventSchema.getRepeatOccurenceCount() <= occurenceArray.length) {
            repeatOccurencesSpinner.setSelection(eventSchema.getRepeatOccurenceCount() - 1);
        }

        repeatOccurencesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                // Converts back to the 1-based count, so position 0 stores 1.
                eventSchema.setRepeatOccurenceCount(position + 1);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Dates are checked first; only when they pass is the end count parsed, the completion
        // event posted and the dialog closed.
        if (id == submit.getId()) {
            if (validateDates()) {
                // Empty text keeps the previous end occurrence count. Non-numeric text or a value
                // beyond the int range is refused with a message and the dialog stays open.
                String numOcc = occurenceCount.getText().toString();
                if (numOcc != null && numOcc.length() > 0) {
                    try {
                        eventSchema.setEndOccurenceCount(Integer.parseInt(numOcc));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getString(R.string.end_after_number),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Tells subscribers that the main details step of placing an ad has a value; the
                // schema itself is not sent, listeners read the shared object.
                EventBus.getDefault().post(
                        new PlaceAdValueSelected<Boolean>(PLACE_AD_MAIN_DETAILS, true));
                dismiss();
            }
        }
    }

    /**
     * Checks in fixed order and reports only the first problem: missing start, missing finish,
     * missing repeat end date when ends-on is checked, then start later than finish. Equal start
     * and finish pass, since after() is strict.
     */
    private boolean validateDates() {
        boolean valid = false;
        if (eventSchema.getStartDate() == null) {
            Toast.makeText(getActivity(), getString(R.string.start_mandatory_field),
                    Toast.LENGTH_SHORT).show();
        } else if (eventSchema.getFinishDate() == null) {
            Toast.makeText(getActivity(), getString(R.string.end_mandatory_field),
                    Toast.LENGTH_SHORT).show();
        } else if (endsTypeRadioGroup.getCheckedRadioButtonId() == R.id.ends_on_radio
                && eventSchema.getEndFrequencyDate() == null) {
            Toast.makeText(getActivity(), getString(R.string.ends_on_mandatory_field),
                    Toast.LENGTH_SHORT).show();
        } else if (eventSchema.getStartDate().after(eventSchema.getFinishDate())) {
            Toast.makeText(getActivity(), getString(R.string.end_after_start), Toast.LENGTH_SHORT)
                    .show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Appends an asterisk to mandatory titles and colours just that last character red; for "Start
     * date" the span covers index 10 to 11 of "Start date*". Non-mandatory titles come back
     * unchanged.
     */
    public Spannable getTitleSpannable(final String title, final boolean isMandatory) {
        String titleStr = title;
        Spannable titleSpan = new SpannableString(titleStr);
        if (isMandatory) {
            titleStr += "*";
            titleSpan = new SpannableString(titleStr);
            titleSpan.setSpan(new ForegroundColorSpan(Color.RED), titleStr.length() - 1,
                    titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return titleSpan;
    }
}
