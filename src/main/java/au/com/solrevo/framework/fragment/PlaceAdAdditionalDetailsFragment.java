/*
 * Builds an editable form for an advert's schema fields, shown as a dialog or embedded, and writes
 * each edit straight into the advert's schema items. It publishes the advert over EventBus when
 * the user saves or leaves. onCreateView reads the advert and a main/additional flag from the
 * arguments and snapshots the advert with a parcel round trip. initForm then passes each field to
 * an overloaded buildViewForSchema, which inflates a row and attaches a listener that changes the
 * item. Drop-down and multi-select rows need option lists keyed by GUID; when a list is not yet
 * cached, the row queues a Runnable, and onEventMainThread stores each arriving DropDown and
 * reruns the queue. Saving posts the edited advert, while leaving without saving posts the
 * snapshot, so the fragment must stay registered on EventBus from onCreate to onDestroy.
 */
package au.com.solrevo.framework.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.LocationAutoCompleteAdapter;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.Location;
import au.com.solrevo.framework.model.MyAdvert;
import au.com.solrevo.framework.model.schema.BoolSchemaItem;
import au.com.solrevo.framework.model.schema.BooleanTextFieldSchemaItem;
import au.com.solrevo.framework.model.schema.DateSchemaItem;
import au.com.solrevo.framework.model.schema.DateTimeSchemaItem;
import au.com.solrevo.framework.model.schema.DropDownSchemaItem;
import au.com.solrevo.framework.model.schema.FieldCollection;
import au.com.solrevo.framework.model.schema.MultiSelectSchemaItem;
import au.com.solrevo.framework.model.schema.SchemaItem;
import au.com.solrevo.framework.model.schema.SuburbSchemaItem;
import au.com.solrevo.framework.model.schema.TextFieldSchemaItem;
import au.com.solrevo.framework.model.schema.YearSchemaItem;
import au.com.solrevo.framework.util.MultiSpinner;
import au.com.solrevo.framework.util.UIUtils;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PlaceAdAdditionalDetailsFragment extends BaseDialogFragment implements ACConstants {

    /**
     * Argument key for the advert to edit; newInstance stores it and onCreateView reads it back.
     */
    public static final String EXTRA_MYADVERT = "MyAdvert";
    /**
     * Argument key for the boolean that picks the main field set (true) or the additional field
     * set (false).
     */
    public static final String EXTRA_MAIN = "MyAdvertMain";

    /**
     * Advert being edited; every row listener writes into schema items reached through this
     * object, so edits land here at once rather than on save.
     */
    private MyAdvert theAdvert;
    /**
     * Unedited snapshot built by createCopyOfAdvert; onDestroyView posts it when the user leaves
     * without saving, so subscribers get the advert back as it was.
     */
    private MyAdvert theAdvertOrig;
    /**
     * Set only by the save button; onDestroyView skips posting the snapshot once it is true.
     */
    private boolean onSaveClicked = false;
    private boolean showMainSection = true;

    /**
     * Option lists received through onEventMainThread, keyed by DropDown id; rows look up their
     * GUID here before filling a spinner.
     */
    HashMap<String, DropDown> dropDownsByGuid = new HashMap<String, DropDown>();
    /**
     * Deferred fills for rows whose list was missing at build time; entries are never removed, so
     * every later DropDown event runs all of them again, and each one fills only if its own GUID
     * is now cached.
     */
    List<Runnable> dropDownListeners = new ArrayList<>();

    /**
     * Passes the advert and section flag through the arguments Bundle, so both are still there
     * when the system recreates the fragment.
     */
    public static PlaceAdAdditionalDetailsFragment newInstance(MyAdvert myAdvert, boolean main) {
        Bundle args = new Bundle();

        args.putParcelable(EXTRA_MYADVERT, myAdvert);
        args.putBoolean(EXTRA_MAIN, main);
        PlaceAdAdditionalDetailsFragment f = new PlaceAdAdditionalDetailsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime so DropDown events reach onEventMainThread
        // even before the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no further events reach a fragment being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            // Only applies when the fragment is shown as a dialog; embedded use has no dialog, and
            // the null check avoids a crash there.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_place_ad_additional_details, null);

        if (getDialog() != null) {
            // The title feature has to be requested before the dialog's content is set, which
            // DialogFragment does after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        showMainSection = getArguments().getBoolean(EXTRA_MAIN);
        theAdvert = getArguments().getParcelable(EXTRA_MYADVERT);
        // Snapshot taken before any row listener is attached, so it holds the advert exactly as
        // passed in.
        theAdvertOrig = createCopyOfAdvert();
        Button save = (Button) view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag set first so the onDestroyView caused by the back press in postMyAdvert
                // does not post the old snapshot over the saved advert.
                onSaveClicked = true;
                // Re-snapshots the advert as saved, so theAdvertOrig matches what is being posted.
                theAdvertOrig = createCopyOfAdvert();
                postMyAdvert(theAdvert, true);
            }

        });
        ViewGroup rootView = (ViewGroup) view.findViewById(R.id.additional_details_container);
        // Rows are added to the additional_details_container in the order the schema lists its
        // fields.
        initForm(rootView);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Leaving without saving, for example by back press or dismiss, posts the pre-edit copy so
        // subscribers drop changes already written into theAdvert.
        if (!onSaveClicked) {
            postMyAdvert(theAdvertOrig, false);
        }

        super.onDestroyView();
    }

    /**
     * On phones, and on tablets in portrait, posts a sticky event that a subscriber registering
     * later still receives, and can also close this screen; on a tablet in landscape, posts a
     * normal event and never triggers a back press.
     */
    private void postMyAdvert(MyAdvert myAdvert, boolean triggerBackPress) {
        // if we are not on a tablet in landscape
        if (!UIUtils.isTabletInLandscape(getActivity())) {
            // tell the eventbus to post the advert
            EventBus.getDefault().postSticky(myAdvert);
            // if we want to remove the fragment
            if (triggerBackPress) {
                // pop off the back stack
                getActivity().onBackPressed();
            }
        } else {
            // A plain post reaches only subscribers registered right now, and no back press
            // happens here, so the form stays on screen.
            EventBus.getDefault().post(myAdvert);
        }
    }

    private void initForm(View view) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        FieldCollection mainFields = theAdvert.getSchemaMetadata().getMainFields();
        FieldCollection additionalFields = theAdvert.getSchemaMetadata().getAdditionalFields();

        // Exactly one section is built per instance: main fields when the flag is true, additional
        // fields when it is false; a null or empty collection leaves the container empty.
        if (showMainSection && mainFields != null && mainFields.getFieldsArray().size() > 0) {
            for (SchemaItem schemaItem : mainFields.getFieldsArray()) {
                buildViewForSchema(view, schemaItem, inflater);
            }
        }
        if (!showMainSection && additionalFields != null && additionalFields.getFieldsArray().size() > 0) {
            for (SchemaItem schemaItem : additionalFields.getFieldsArray()) {
                buildViewForSchema(view, schemaItem, inflater);
            }
        }
    }

    //
    // BUILD VIEW
    //
    private void buildViewForSchema(View rootView, SchemaItem schemaItem, LayoutInflater inflater) {
        // Null input is only logged, so a bad schema entry is skipped instead of failing the whole
        // form.
        if (inflater == null || schemaItem == null) {
            Log.e(TAG, "schemaItem or inflater cannot be null");
        } else {
            // Picks the overload by runtime type; BooleanTextFieldSchemaItem goes through the
            // text-field builder, and a type matching no branch produces no row.
            if (schemaItem instanceof TextFieldSchemaItem || schemaItem instanceof BooleanTextFieldSchemaItem) {
                buildViewForSchema(rootView, (TextFieldSchemaItem)schemaItem, inflater);
            } else if (schemaItem instanceof YearSchemaItem) {
                buildViewForSchema(rootView, (YearSchemaItem)schemaItem, inflater);
            } else if (schemaItem instanceof SuburbSchemaItem) {
                buildViewForSchema(rootView, (SuburbSchemaItem)schemaItem, inflater);
            } else if (schemaItem instanceof DropDownSchemaItem) {
                buildViewForSchema(rootView, (DropDownSchemaItem)schemaItem, inflater);
            } else if (schemaItem instanceof MultiSelectSchemaItem) {
                buildViewForSchema(rootView, (MultiSelectSchemaItem)schemaItem, inflater);
            } else if (schemaItem instanceof BoolSchemaItem) {
                buildViewForSchema(rootView, (BoolSchemaItem)schemaItem, inflater);
            } else if (schemaItem instanceof DateSchemaItem || schemaItem instanceof DateTimeSchemaItem) {
                // Date and date-time items both go to the date builder, which checks for
                // DateTimeSchemaItem itself and adds the time step.
                buildViewForSchema(rootView, (DateSchemaItem)schemaItem, inflater);
            } else if (schemaItem instanceof DateTimeSchemaItem) {
                buildViewForSchema(rootView, (DateTimeSchemaItem)schemaItem, inflater);
            }
        }
    }

    private void buildViewForSchema(View rootView, TextFieldSchemaItem item, LayoutInflater inflater) {
        if (inflater == null || item == null) {
            Log.e(TAG, "schemaItem or inflater cannot be null");
        } else {
            // Inflated with the container as parent but not attached, so layout params resolve
            // against it; addView at the end attaches the row.
            View v = inflater.inflate(R.layout.schema_textfield, (ViewGroup)rootView, false);
            TextView title = (TextView) v.findViewById(R.id.title);
            EditText input = (EditText) v.findViewById(R.id.input);
            Spannable titleSpan = getTitleSpannable(item);
            title.setText(titleSpan);
            input.setHint(item.getPrompt());
            input.setSingleLine(true);
            // Assumes getKeyboardType() is non-null; "DecimalOnly" is matched case-insensitively,
            // and any other value keeps the layout's default keyboard.
            if (item.getKeyboardType().equalsIgnoreCase("DecimalOnly")) {
                input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_NORMAL);
                // only accept digits and one decimal point
                input.setKeyListener(DigitsKeyListener.getInstance(false, true));
            }
            // Filled before the watcher is added, so showing the stored value does not write it
            // back into the item.
            input.setText(item.getValueString());
            // The anonymous watcher gets its item through a setter that returns this, a pattern
            // repeated for every listener in this class to hand values into anonymous classes.
            input.addTextChangedListener(new TextWatcher() {

                TextFieldSchemaItem item;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke stores the whole current text, so the item always mirrors
                    // the field and no save-time read is needed.
                    item.setValueString(s.toString());
                }

                public TextWatcher setTextFieldSchemaItem(TextFieldSchemaItem item) {
                    this.item = item;
                    return this;
                }

            }.setTextFieldSchemaItem(item));
            ((ViewGroup)rootView).addView(v);
        }
    }

    private void buildViewForSchema(View rootView, YearSchemaItem item, LayoutInflater inflater) {
        if (inflater == null || item == null) {
            Log.e(TAG, "schemaItem or inflater cannot be null");
        } else {
            View v = inflater.inflate(R.layout.schema_year, (ViewGroup)rootView, false);
            TextView title = (TextView) v.findViewById(R.id.title_year);
            EditText input = (EditText) v.findViewById(R.id.input_year);
            Spannable titleSpan = getTitleSpannable(item);
            title.setText(titleSpan);
            input.setHint(item.getPrompt());
            // Shows the item's year text; edits are stored as raw text through setYearString with
            // no numeric check here.
            input.setText(item.getYearString());
            input.addTextChangedListener(new TextWatcher() {

                YearSchemaItem item;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    item.setYearString(s.toString());
                }

                public TextWatcher setYearSchemaItem(YearSchemaItem item) {
                    this.item = item;
                    return this;
                }
            }.setYearSchemaItem(item));
            ((ViewGroup)rootView).addView(v);
        }
    }

    private void buildViewForSchema(View rootView, BoolSchemaItem item, LayoutInflater inflater) {
        if (inflater == null || item == null) {
            Log.e(TAG, "schemaItem or inflater cannot be null");
        } else {
            View v = inflater.inflate(R.layout.schema_booleantextfield, (ViewGroup)rootView, false);
            CheckedTextView title = (CheckedTextView) v.findViewById(R.id.title_boolean);
            Spannable titleSpan = getTitleSpannable(item);
            title.setText(titleSpan);
            // Initial tick state comes from the item; the row has no separate checkbox, so the
            // CheckedTextView acts as the checkbox.
            title.setChecked(item.isBoolIsSet());
            title.setOnClickListener(new View.OnClickListener() {
                BoolSchemaItem item;
                @Override
                public void onClick(View v) {
                    CheckedTextView ctv = (CheckedTextView) v;
                    // CheckedTextView does not toggle on click by itself, so the state is flipped
                    // here and the new value copied into the item.
                    ctv.setChecked(!ctv.isChecked());
                    item.setBoolIsSet(ctv.isChecked());
                }

                public View.OnClickListener init(BoolSchemaItem item) {
                    this.item = item;
                    return this;
                }
            }.init(item));
            ((ViewGroup)rootView).addView(v);
        }
    }

    private void buildViewForSchema(View rootView, SuburbSchemaItem item, LayoutInflater inflater) {
        if (inflater == null || item == null) {
            Log.e(TAG, "schemaItem or inflater cannot be null");
        } else {
            View v = inflater.inflate(R.layout.schema_suburb, (ViewGroup)rootView, false);
            TextView title = (TextView) v.findViewById(R.id.title_suburb);
            AutoCompleteTextView input = (AutoCompleteTextView) v.findViewById(R.id.input_suburb);
            Spannable titleSpan = getTitleSpannable(item);
            title.setText(titleSpan);
            input.setHint(item.getPrompt());
            // Shows the stored suburb name if one exists; otherwise the hint is visible.
            if (item.getSelectedSuburb() != null) {
                input.setText(item.getSelectedSuburb().getSuburb());
            }
            LocationAutoCompleteAdapter locAdapter = new LocationAutoCompleteAdapter(getActivity());
            input.setAdapter(locAdapter);
            // The item changes only when a suggestion is picked; typing free text without picking
            // leaves the previous selection in place.
            input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                SuburbSchemaItem item;
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LocationAutoCompleteAdapter adapter = (LocationAutoCompleteAdapter) parent.getAdapter();
                    // The clicked position indexes the adapter's current suggestions, and that
                    // Location object becomes the selected suburb.
                    Location location = (Location) adapter.getItem(position);
                    item.setSelectedSuburb(location);
                }

                public AdapterView.OnItemClickListener setSuburbSchemaItem(SuburbSchemaItem item) {
                    this.item = item;
                    return this;
                }
            }.setSuburbSchemaItem(item));
            ((ViewGroup)rootView).addView(v);
        }
    }

    private void buildViewForSchema(View rootView, DateSchemaItem item, LayoutInflater inflater) {
        if (inflater == null || item == null) {
            Log.e(TAG, "schemaItem or inflater cannot be null");
        } else {
            View v = inflater.inflate(R.layout.schema_date, (ViewGroup)rootView, false);
            TextView title = (TextView) v.findViewById(R.id.title_date);
            TextView input = (TextView) v.findViewById(R.id.input_date);
            Spannable titleSpan = getTitleSpannable(item);
            title.setText(titleSpan);
            input.setHint(item.getPrompt());
            if (item.getSelectedDate() != null) {
                // Date-only items show just the date; for date-time items, the next branch
                // overwrites this with the full date-time format.
                input.setText(ATTRIBUTE_RAW_IN_DATEONLY_FORMAT.format(item.getSelectedDate()));
            }
            TimePickerDialog.OnTimeSetListener onTimeSetListener = null;
            if (item instanceof DateTimeSchemaItem) {
                // set time also
                if (item.getSelectedDate() != null) {
                    input.setText(ATTRIBUTE_RAW_IN_DATETIME_FORMAT.format(item.getSelectedDate()));
                }
                // Built only for date-time items; passing it into the date listener is what makes
                // a time dialog follow the date choice.
                onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    DateTimeSchemaItem schemaItem;
                    TextView input;
                    int year = -1;
                    int month = -1;
                    int day = -1;

                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        // Starts from the stored date so the date picked a moment earlier is kept,
                        // and only the time fields are replaced.
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        if (schemaItem.getSelectedDate() != null) {
                            cal.setTime(schemaItem.getSelectedDate());
                        }
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed because the picker gives only hour and minute; for
                        // example, 14:05 sets 14:05:00 on the stored day.
                        cal.set(Calendar.SECOND, 0);
                        schemaItem.setSelectedDate(cal.getTime());
                        input.setText(ATTRIBUTE_RAW_IN_DATETIME_FORMAT.format(cal.getTime()));
                    }

                    public TimePickerDialog.OnTimeSetListener init(DateTimeSchemaItem item, TextView input) {
                        schemaItem = item;
                        this.input = input;
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        if (item.getSelectedDate() != null) {
                            cal.setTime(item.getSelectedDate());
                        }

                        year = cal.get(Calendar.YEAR);
                        month = cal.get(Calendar.MONTH);
                        day = cal.get(Calendar.DAY_OF_MONTH);

                        return this;
                    }

                }.init((DateTimeSchemaItem)item, input);
            }
            // Runs when a date is picked; for date-time items it chains into the time dialog, so
            // the full flow is tap, then date, then time.
            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                DateSchemaItem schemaItem;
                TextView input;
                TimePickerDialog.OnTimeSetListener onTimeSetListener;

                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    if (schemaItem.getSelectedDate() != null) {
                        cal.setTime(schemaItem.getSelectedDate());
                    }
                    // Calendar months are zero-based, so March arrives as 2; set(year, month, day)
                    // keeps the hour and minute of any stored date.
                    cal.set(year, month, day);
                    schemaItem.setSelectedDate(cal.getTime());
                    if (onTimeSetListener != null) {
                        // The time dialog opens at the stored or current hour and minute; if it is
                        // cancelled, the new date is already stored with the old time.
                        TimePickerDialog dialog = TimePickerDialog.newInstance(onTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false, false);
                        dialog.show(getFragmentManager(), "timepicker");
                    }
                    // The date-only text is shown right away; for date-time items, onTimeSet later
                    // replaces it with the date-time text.
                    input.setText(ATTRIBUTE_RAW_IN_DATEONLY_FORMAT.format(cal.getTime()));
                }

                public DatePickerDialog.OnDateSetListener init(DateSchemaItem item, TextView input, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
                    this.schemaItem = item;
                    this.input = input;
                    this.onTimeSetListener = onTimeSetListener;
                    return this;
                }
            }.init(item, input, onTimeSetListener);

            input.setOnClickListener(new View.OnClickListener() {
                DatePickerDialog.OnDateSetListener onDateSetListener;
                DateSchemaItem schemaItem;
                int year = -1;
                int month = -1;
                int day = -1;
                @Override
                public void onClick(View v) {
                    // The picker opens on the stored date, or on today when the item has none.
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    if (schemaItem.getSelectedDate() != null) {
                        cal.setTime(schemaItem.getSelectedDate());
                    }

                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                    // A new dialog is made on each tap, so it always reflects the latest stored
                    // date.
                    DatePickerDialog dialog = DatePickerDialog.newInstance(onDateSetListener, year, month, day, false);
                    dialog.show(getFragmentManager(), "datepicker");
                }

                public View.OnClickListener init(DateSchemaItem schemaItem, DatePickerDialog.OnDateSetListener onDateSetListener) {
                    this.onDateSetListener = onDateSetListener;
                    this.schemaItem = schemaItem;
                    return this;
                }
            }.init(item, onDateSetListener));

            ((ViewGroup)rootView).addView(v);
        }
    }

    private void buildViewForSchema(View rootView, DropDownSchemaItem item, LayoutInflater inflater) {
        if (inflater == null || item == null) {
            Log.e(TAG, "schemaItem or inflater cannot be null");
        } else {
            View v = inflater.inflate(R.layout.schema_dropdown, (ViewGroup)rootView, false);
            Spannable titleSpan = getTitleSpannable(item);
            TextView title = (TextView) v.findViewById(R.id.title_dropdown);
            Spinner input = (Spinner) v.findViewById(R.id.input_dropdown);
            // Clear selects the index one past the visible options, which is the hidden prompt
            // entry added by fillDropDown, and the selection listener then clears the item.
            ImageButton clear = (ImageButton) v.findViewById(R.id.input_dropdown_clear);
            clear.setOnClickListener(new View.OnClickListener() {
                Spinner input;
                @Override
                public void onClick(View v) {
                    if (input.getAdapter() != null) {
                        input.setSelection(input.getAdapter().getCount());
                    }
                }

                public View.OnClickListener init(Spinner spinner) {
                    input = spinner;
                    return this;
                }

            }.init(input));
            title.setText(titleSpan);
            String guid = item.getDropDownGUID();

            // When the option list is not cached yet, UIUtils.getDropDownByGuid(guid) is called
            // and the fill is queued; the matching DropDown event later runs the queue.
            if (dropDownsByGuid.get(guid) == null) {
                UIUtils.getDropDownByGuid(guid);
                dropDownListeners.add(
                    new Runnable() {
                        DropDownSchemaItem item;
                        Spinner spinner;

                        @Override
                        public void run() {
                            // The queued fill does nothing until its own GUID is cached, so events
                            // for other lists leave this spinner empty.
                            if (dropDownsByGuid.get(item.getDropDownGUID()) != null) {
                                fillDropDown(spinner, item);
                            }
                        }

                        public Runnable init(Spinner spinner, DropDownSchemaItem item) {
                            this.item = item;
                            this.spinner = spinner;
                            return this;
                        }
                    }.init(input, item)
                );
            } else {
                // The list is already cached, for example by an earlier row with the same GUID, so
                // the spinner is filled right away.
                fillDropDown(input, item);
            }
            ((ViewGroup)rootView).addView(v);
        }
    }

    /**
     * Builds the spinner from the cached list with the prompt as a hidden last entry, then selects
     * the stored option or the prompt. Nothing happens if the list is not cached.
     */
    private void fillDropDown(Spinner spinner, DropDownSchemaItem schemaItem) {
        DropDown dropDown = dropDownsByGuid.get(schemaItem.getDropDownGUID());
        if (dropDown != null) {
            List<DropDownValue> dropDownValues = dropDown.getValues();
            ArrayList<String> values = new ArrayList<String>();
            for (DropDownValue ddv : dropDownValues) {
                values.add(ddv.getTitle());
            }
            // add hint entry
            values.add(schemaItem.getPrompt());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    getActivity().getApplicationContext(), R.layout.simple_spinner_item, values) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // getCount() is one less than the list size, so position getCount() is the
                    // prompt index; that view shows the prompt as hint text in place of a real
                    // value.
                    if (position == getCount()) {
                        ((TextView)v.findViewById(android.R.id.text1)).setText("");
                        ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                    }

                    return v;
                }

                @Override
                public int getCount() {
                    // Hides the prompt entry from the open drop-down list: four entries report a
                    // count of 3, so only the real options are offered.
                    return super.getCount()-1;
                }
            };

            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // Defaults to the prompt index, meaning "nothing chosen", before any stored option is
            // matched.
            spinner.setSelection(dataAdapter.getCount());

            if (schemaItem.getSelectedDropDownOption() != null) {
                String selectedGuid = schemaItem.getSelectedDropDownOption().getId();
                // Options are matched by id, not title; the loop index equals the spinner position
                // because options keep their list order.
                for (int i = 0; i < dropDownValues.size(); i ++) {
                    DropDownValue ddv = dropDownValues.get(i);
                    if (ddv.getId().equals(selectedGuid)) {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                DropDownSchemaItem item;
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the captured schemaItem parameter; the listener's own item field is
                    // set by init but not read here.
                    DropDown dropDown = dropDownsByGuid.get(schemaItem.getDropDownGUID());
                    if (dropDown != null) {
                        try {
                            // The prompt index, which equals the option count, means no choice, so
                            // the stored option is cleared.
                            if (position == dropDown.getValues().size()) {
                                schemaItem.setSelectedDropDownOption(null);
                            } else {
                                schemaItem.setSelectedDropDownOption(dropDown.getValues().get(position));
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // An out-of-range position clears the item and moves the spinner back
                            // to the prompt.
                            schemaItem.setSelectedDropDownOption(null);
                            parent.setSelection(parent.getAdapter().getCount());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

                public AdapterView.OnItemSelectedListener init(DropDownSchemaItem schemaItem) {
                    this.item = schemaItem;
                    return this;
                }

            }.init(schemaItem));
        }
    }

    private void buildViewForSchema(View rootView, MultiSelectSchemaItem item, LayoutInflater inflater) {
        if (inflater == null || item == null) {
            Log.e(TAG, "schemaItem or inflater cannot be null");
        } else {
            View v = inflater.inflate(R.layout.schema_multiselect, (ViewGroup)rootView, false);
            TextView title = (TextView) v.findViewById(R.id.title_multi);
            Spannable titleSpan = getTitleSpannable(item);
            title.setText(titleSpan);
            MultiSpinner input = (MultiSpinner) v.findViewById(R.id.input_multi);

            ImageButton clear = (ImageButton) v.findViewById(R.id.input_multi_clear);
            clear.setOnClickListener(new View.OnClickListener() {
                MultiSpinner input;
                @Override
                public void onClick(View v) {
                    // Clearing happens only once the spinner has an adapter, meaning
                    // fillMultiSelect has run.
                    if (input.getAdapter() != null) {
                        input.clearSelectedValues();
                    }
                }

                public View.OnClickListener init(MultiSpinner multiSpinner) {
                    input = multiSpinner;
                    return this;
                }

            }.init(input));

            String guid = item.getDropDownGUID();

            // Uses the same cache-or-queue logic as the single drop-down, with fillMultiSelect as
            // the deferred fill.
            if (dropDownsByGuid.get(guid) == null) {
                UIUtils.getDropDownByGuid(guid);
                dropDownListeners.add(
                        new Runnable() {
                            MultiSelectSchemaItem item;
                            MultiSpinner spinner;
                            @Override
                            public void run() {
                                if (dropDownsByGuid.get(item.getDropDownGUID()) != null) {
                                    fillMultiSelect(spinner, item);
                                }
                            }

                            public Runnable init(MultiSpinner spinner, MultiSelectSchemaItem item) {
                                this.item = item;
                                this.spinner = spinner;
                                return this;
                            }
                        }.init(input, item)
                );
            } else {
                fillMultiSelect(input, item);
            }
            ((ViewGroup)rootView).addView(v);
        }
    }

    /**
     * Passes the option titles and the currently chosen titles to the MultiSpinner, and maps later
     * selections back to DropDownValue objects by index.
     */
    private void fillMultiSelect(MultiSpinner multiSpinner, MultiSelectSchemaItem multiSelectSchemaItem) {
        DropDown dropDown = dropDownsByGuid.get(multiSelectSchemaItem.getDropDownGUID());
        if (dropDown != null) {
            List<DropDownValue> dropDownValues = dropDown.getValues();
            ArrayList<String> values = new ArrayList<String>();
            String selectedValues = null;
            for (DropDownValue ddv : dropDownValues) {
                values.add(ddv.getTitle());
            }
            if (multiSelectSchemaItem.getFeatureArray() != null) {
                for (DropDownValue ddv : multiSelectSchemaItem.getFeatureArray()) {
                    // Joins the chosen titles with commas, for example features "Pool" and
                    // "Garage" become "Pool,Garage"; the value stays null when nothing is chosen.
                    if (selectedValues == null) {
                        selectedValues = new String();
                    } else {
                        selectedValues = selectedValues + ",";
                    }
                    selectedValues = selectedValues + ddv.getTitle();
                }
            }

            multiSpinner.setItems(values, values, selectedValues, multiSelectSchemaItem.getPrompt(), new MultiSpinner.MultiSpinnerListener() {
                MultiSelectSchemaItem schemaItem;
                List<DropDownValue> values;

                @Override
                public void onItemsSelected(boolean[] selected) {
                    ArrayList<DropDownValue> ddvs = new ArrayList<DropDownValue>();
                    // selected[i] is assumed to line up with dropDownValues.get(i), since the
                    // titles were added in list order.
                    for (int i = 0; i < selected.length; i ++) {
                        if (selected[i]) {
                            ddvs.add(values.get(i));
                        }
                    }
                    // Replaces the whole feature list each time, so unticking an option removes it
                    // from the item.
                    schemaItem.setFeatureArray(ddvs);
                }

                public MultiSpinner.MultiSpinnerListener init(MultiSelectSchemaItem item, List<DropDownValue> values) {
                    this.schemaItem = item;
                    this.values = values;
                    return this;
                }
            }.init(multiSelectSchemaItem, dropDownValues));
        }
    }

    //
    // EVENTS
    //
    public void onEventMainThread(DropDown result) {
        // Caches each list under its own id, then reruns every queued fill; this runs on the main
        // thread, so spinners can be updated directly.
        dropDownsByGuid.put(result.getId(), result);
        for (Runnable r : dropDownListeners) {
            r.run();
        }
    }

    /**
     * Deep-copies the advert by writing it to a Parcel and reading it back, so later edits to
     * theAdvert's schema items do not reach the copy. It also assigns the copy to theAdvertOrig as
     * a side effect.
     */
    public MyAdvert createCopyOfAdvert() {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            theAdvert.writeToParcel(parcel, 0);
            // Rewinds the parcel because writing leaves the position at the end, and reading must
            // start from the first byte.
            parcel.setDataPosition(0);
            theAdvertOrig = MyAdvert.CREATOR.createFromParcel(parcel);
            return theAdvertOrig;
        } finally {
            if (parcel != null) {
                // Recycled in finally so the pooled Parcel is returned even when writing or
                // reading throws.
                parcel.recycle();
            }
        }
    }

    public Spannable getTitleSpannable(SchemaItem item) {
        String titleStr = item.getTitleString();
        Spannable titleSpan = new SpannableString(titleStr);
        // Mandatory fields get a red asterisk: "Price" becomes "Price*", and the span covers only
        // index 5 to 6.
        if (item.isMandatory()) {
            titleStr = titleStr + "*";
            titleSpan = new SpannableString(titleStr);
            titleSpan.setSpan(new ForegroundColorSpan(Color.RED), titleStr.length()-1, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return titleSpan;
    }
}
